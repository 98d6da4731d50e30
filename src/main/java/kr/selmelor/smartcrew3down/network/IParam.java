/*
 * Endpoint names for the server, reachable by AbstractRequest subclasses because AbstractRequest
 * implements this interface. Most are page names relative to SERVER_URL, unlike the last two,
 * which are complete addresses of their own.
 */
package kr.selmelor.smartcrew3down.network;

public interface IParam {
    String SERVER_URL = "http://m.service.example/asp_app/android/";
    String POST_LOGIN = "login.html";
    String POST_AUTO_LOGIN = "login_auto.html";
    String POST_BUYDATA_LIST = "purchase_list.html";
    String POST_FILE_LIST = "file_list.html";
    String POST_ORIGIN_FILE_LIST = "origin_down.html";
    String POST_ORIGIN_PLAY = "origin_play.html";
    String POST_DOWNLOAD_CHECK = "purchase_check.html";
    String POST_PUSH = "push_info_send.html";
    String POST_DIS_ON_SOMETHING_LIST = "zzim_list.html";
    String POST_DIS_ON_PAYMENT_LIST = "zzim_payment.html";
    String POST_DIS_ON_PAYMENT_DEL = "purchase_delete.html";
    String POST_DIS_ON_SOMETHING_DEL = "zzim_delete.html";
    String POST_EVENT_NOTICE_NEW_COUNT = "notice_new_count.html";
    String EVENT_BANNER = "banner.html";
    String ONESTORE_PURCHASE = "http://m.service.example/PG/onestore/rslt.php";
    String PURCHASE_NO_CONSUME = "http://m.service.example/PG/onestore/consume.php";
}
