/*
 * Runs a one-store in-app purchase as a chain of asynchronous callbacks, each starting the next
 * step. buyProduct stores the product and payload, then creates and connects a PurchaseClient; a
 * successful connection checks billing support, which launches the purchase flow. A completed
 * purchase is checked against the locally saved payload and its signature, consumed if it is an
 * IN_APP product, and finally reported to the server through OneStoreBuyRequest. Most service
 * errors show an alert dialog or open the store's install/update screen instead of continuing the
 * chain.
 */
package kr.selmelor.smartcrew3down.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.List;

import kr.selmelor.smartcrew3down.base.BaseActivity;
import kr.selmelor.smartcrew3down.network.AbstractRequest;
import kr.selmelor.smartcrew3down.network.IResource;
import kr.selmelor.smartcrew3down.request.OneStoreBuyRequest;
import kr.selmelor.smartcrew3down.security.AppSecurity;

/**
 * InApp  원스토어 구현 클래스
 */


public class InAppPay {
    /**
     * Host activity used for dialogs, preferences and the store flows; initPurchaseClient casts it
     * to BaseActivity, so it must be one.
     */
    Activity activity;


    public InAppPay(Activity activity) {

        this.activity = activity;

    }

    public static final String TAG = "InAppPay";
    /**
     * Separate request codes are passed with the purchase and login flows so their results
     * reaching the activity can be told apart.
     */
    public static final int PURCHASE_REQUEST_CODE = 1000;
    public static final int LOGIN_REQUEST_CODE = 2000;
    private PurchaseClient purchaseClient;
    /**
     * productId, productType and developerPayload are set only by buyProduct and read later by the
     * callbacks, so buyProduct must run before any flow starts.
     */
    private String productId;
    private IapEnum.ProductType productType;
    /**
     * The caller's payload, sent to the server in purchaseEnd; the payload handed to the store is
     * a separate one generated in launchPurchaseFlow.
     */
    private String developerPayload;
    /**
     * Preferences key under which the generated payload is stored between launching the purchase
     * and checking its result.
     */
    public static final String KEY_PAYLOAD = "PAYLOAD";
    /**
     * Passed as the API version to every PurchaseClient call in this class.
     */
    int apiVersion = 5;// 인앱 결제 버전


    // ConnectionListener
    // 서비스에 연결되었을때와 해제되었을때 콜백을 받을 리스너를 등록한다.
    PurchaseClient.ServiceConnectionListener connectionListener = new PurchaseClient.ServiceConnectionListener() {

        @Override
        public void onConnected() {
            Log.d(TAG, "onConnected");
            // The billing check is chained from here, so the purchase can only start after the
            // service is connected and billing is confirmed.
            purchaseClient.isBillingSupportedAsync(apiVersion, billingSupportedListener);
        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.d(TAG, "onErrorNeedUpdateException");
            // The service cannot be used until the store app is installed or updated, so the
            // update screen is opened instead of going on.
            PurchaseClient.launchUpdateOrInstallFlow(activity);
        }
    };

    // 조회된 상품 목록
    List<ProductDetail> productDetails;


    // BillingSupportedListener
    // 결제가 가능한 환경인지 확인
    PurchaseClient.BillingSupportedListener billingSupportedListener = new PurchaseClient.BillingSupportedListener() {
        // 결제가 가능하면 구매 플로우 실행
        @Override
        public void onSuccess() {
            Log.d(TAG, "isBillingSupportedAsync success");
            // Billing is confirmed, so the next step of the chain starts the purchase.
            launchPurchaseFlow();
        }

        @Override
        public void onError(IapResult iapResult) {
            Log.e(TAG, "isBillingSupportedAsync onError, " + iapResult.toString());
            // Only a need-login result leads to the login prompt; other results are only logged.
            if (IapResult.RESULT_NEED_LOGIN == iapResult) {
                loadLoginFlow();
            }
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "isBillingSupportedAsync onErrorRemoteException, 원스토어 서비스와 연결을 할 수 없습니다");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "isBillingSupportedAsync onErrorSecurityException, 비정상 앱에서 결제가 요청되었습니다");
            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            launchUpdateFlow();
        }
    };

    // 원스토어 앱 설치/업데이트 화면 실행
    private void launchUpdateFlow() {
        PurchaseClient.launchUpdateOrInstallFlow(activity);
    }
    // 원스토어 로그인 여부를 묻고 로그인 플로우 실행
    private void loadLoginFlow() {
        Log.d(TAG, "loadLoginFlow()");
        // The login flow needs a connected client; without one nothing is shown.
        if (purchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }

        // Choosing yes starts the login flow with LOGIN_REQUEST_CODE; choosing no just closes the
        // dialog.
        alertDecision("원스토어 계정 정보를 확인 할 수 없습니다. 로그인 하시겠습니까?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Launch the login flow.
                // 로그인 플로우를 실행한다.
                purchaseClient.launchLoginFlowAsync(apiVersion, activity, LOGIN_REQUEST_CODE, loginFlowListener);
            }
        });
    }

    // 로그인 플로우 결과 리스너
    PurchaseClient.LoginFlowListener loginFlowListener = new PurchaseClient.LoginFlowListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(IapResult iapResult) {
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }
    };

    // 결제가 가능하다는 정보가 오면 결제창을 띄우는 플로우 처리와 이때 각종 에러 처리 하는중
    PurchaseClient.PurchaseFlowListener purchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            // Checks run in order: payload match first, then signature; a failure at either step
            // reports NO_CONSUME without going further.
            Log.d(TAG, "PurchaseFlowListener");
            // 구매흐름이 정상적으로 진행되었을때의 콜백을 받는다.
            if (isValidPayload(purchaseData.getDeveloperPayload()) == false) {
                Log.d(TAG, "onSuccess() :: payload is not valid.");
                purchaseEnd(purchaseData, OneStoreBuyRequest.ErrorCode.NO_CONSUME);
                return;
            }

            // 구매 시그니처 검증
            boolean verifyValid = AppSecurity.verifyPurchase(purchaseData.getPurchaseData(), purchaseData.getSignature());
            Log.d(TAG, "onSuccess() :: verifyPurchase " + verifyValid);

            if (verifyValid) {
                Log.d(TAG, "productType.getType() :" + productType.getType());


                // Only IN_APP products are consumed, and their SUCCESS is reported later by
                // consumeListener; other product types are reported as SUCCESS right away.
                if (IapEnum.ProductType.IN_APP.equals(productType)) {
                    purchaseClient.consumeAsync(apiVersion, purchaseData, consumeListener);
                } else {
                    purchaseEnd(purchaseData, OneStoreBuyRequest.ErrorCode.SUCCESS);
                }
            } else {
                purchaseEnd(purchaseData, OneStoreBuyRequest.ErrorCode.NO_CONSUME);
            }
        }

        // This error only logs; no alert is shown and nothing is reported to the server.
        @Override
        public void onError(IapResult iapResult) {
            //구매 흐름을 진행 할 수 없을때의 콜백을 받는다.
            Log.e(TAG, "mPurchaseFlowListener onError, " + "원스토어 서비스와 연결을 할 수 없습니다" + "\n" + iapResult.toString());
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "mPurchaseFlowListener onErrorRemoteException, 비정상 앱에서 결제가 요청되었습니다");
            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "mPurchaseFlowListener onErrorSecurityException, 원스토어 서비스와 연결을 할 수 없습니다");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "mPurchaseFlowListener onErrorSecurityException, 원스토어 서비스앱의 업데이트가 필요합니다");
            launchUpdateFlow();
        }
    };


    /**
     * A successful product query replaces productDetails with the full list returned by the store.
     */
    PurchaseClient.QueryProductsListener queryProductsListener = new PurchaseClient.QueryProductsListener() {

            /*
            * 아이템 조회 결과 콜백
            * productDetailList : 조회 요청된 상품 전체 정보
            */

        @Override
        public void onSuccess(List<ProductDetail> productDetailList) {
            productDetails = productDetailList;
            Log.d(TAG, productDetailList.toString());

        }

        @Override
        public void onError(IapResult iapResult) {
            Log.e(TAG, "QueryProductsListener onError onError, 원스토어 서비스와 연결을 할 수 없습니다");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(TAG, "QueryProductsListener onErrorRemoteException, 비정상 앱에서 결제가 요청되었습니다");
            alert("비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(TAG, "QueryProductsListener onErrorSecurityException, 원스토어 서비스와 연결을 할 수 없습니다");
            alert("원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            launchUpdateFlow();
        }
    };

    // 알림창 오버로딩
    public void alert(String msg){

        // Shows msg as plain text, without HTML rendering.
        this.alert(msg, false);
    }

    // 알림창
    public void alert(final String msg, final boolean isHtml){
        // The dialog is built inside runOnUiThread, so alerts can be requested from any thread;
        // with isHtml true the message is rendered through Html.fromHtml.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(((isHtml) ? Html.fromHtml(msg) : msg))
                        .setPositiveButton("닫기", null)
                        .create().show();
            }
        });
    }

    // 예/아니요 선택 알림창
    public void alertDecision(final String msg, final DialogInterface.OnClickListener listener){
        // The yes button runs the given listener; the no button has no listener and only closes
        // the dialog.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton("예", listener)
                        .setNegativeButton("아니요", null)
                        .create().show();
            }
        });
    }

    // 원스토어 API와 서비스 연결 시작
    // 순서대로 하나씩 넘어간다(호출)
    private void initPurchaseClient() {
        Log.d(TAG, "initIap");
        // The client is made with the public key from AppSecurity and shared with BaseActivity; a
        // host that is not a BaseActivity throws ClassCastException here.
        purchaseClient = new PurchaseClient(activity, AppSecurity.getPublicKey());
        ((BaseActivity)(this.activity)).setPurchaseClient(purchaseClient);
        // Connecting starts the chain: onConnected, then the billing check, then the purchase
        // flow.
        purchaseClient.connect(connectionListener);
    }

    private void launchPurchaseFlow() {
        // productType is used here before any null check, so buyProduct must have been given a
        // non-null type.
        Log.d(TAG, "buyProduct() - productId : " + productId + " productType: " + productType.getType());
        if (purchaseClient == null) {
            Log.d(TAG, "PurchaseClient is not initialized");
            return;
        }
        // A fresh payload is saved before the flow launches so that isValidPayload has a value to
        // compare with when the result arrives.
        String payload = AppSecurity.generatePayload();
        savePayload(payload);

        // A false return means the flow did not start, and the user is shown a cancel alert.
        if (!purchaseClient.launchPurchaseFlowAsync(apiVersion, activity, PURCHASE_REQUEST_CODE, productId, "", productType.getType(), payload, "", false, purchaseFlowListener)) {
            alert("결제 취소");
        }
    }

    // 결제 시작
    public void buyProduct(final String productId, final IapEnum.ProductType productType, final String developerPayload) {
        // Fields are stored before the client is created because the callbacks set off by
        // initPurchaseClient read them.
        this.productId = productId;
        this.productType = productType;
        this.developerPayload = developerPayload;
        initPurchaseClient();

    }

    // 서비스 끝날때 처리 부분
    public void onIapDestroy() {
        // Returns quietly if buyProduct never created a client.
        if (purchaseClient == null) {
            return;
        }
        Log.d(TAG, "onIapDestroy");
        purchaseClient.terminate();
    }

    private boolean isValidPayload(String payload) {

        // getPreferences is scoped to this activity, so the payload must be saved and checked
        // through the same activity.
        SharedPreferences pref = activity.getPreferences(Activity.MODE_PRIVATE);
        // Defaults to an empty string when nothing is saved; for example, saved "abc" against
        // returned "abc" gives true, while a null returned payload gives false.
        String savedPayload = pref.getString(KEY_PAYLOAD, "");
        Log.d(TAG, "isValidPayload saved payload ::" + savedPayload);
        Log.d(TAG, "isValidPayload server payload ::" + payload);

        return savedPayload.equals(payload);
    }

    private void savePayload(String payload) {

        SharedPreferences pref = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(KEY_PAYLOAD, payload);
        // commit writes synchronously, so the payload is stored before launchPurchaseFlowAsync is
        // called.
        edit.commit();
    }


    PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            // SUCCESS is reported only once the consume succeeds; the error callbacks below do
            // nothing, so a failed consume sends no report.
            purchaseEnd(purchaseData, OneStoreBuyRequest.ErrorCode.SUCCESS);
        }

        @Override
        public void onError(IapResult iapResult) {
        }

        @Override
        public void onErrorRemoteException() {
        }

        @Override
        public void onErrorSecurityException() {
        }

        @Override
        public void onErrorNeedUpdateException() {
        }
    };


    public void purchaseEnd(PurchaseData purchaseData, OneStoreBuyRequest.ErrorCode code){
        // Sends the saved user id, the purchase data, the caller's payload and the result code;
        // the server's reply is received and ignored.
        String id = Prefs.getString("id");
        new OneStoreBuyRequest(id , purchaseData, this.developerPayload, code).request(new AbstractRequest.Callback() {
            @Override
            public void onResult(IResource iResource) {
            }
        });
    }
}
