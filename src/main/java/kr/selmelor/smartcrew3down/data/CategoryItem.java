/*
 * Holds one listing entry's values (board index, title, size, image, nick name, category text,
 * counts and dates) as public fields with getters. The two constructors fill different subsets,
 * and any field they skip keeps its Java default (null, 0 or false). zzim_date has no constructor
 * parameter or setter, so it changes only by direct field assignment.
 */
package kr.selmelor.smartcrew3down.data;

public class CategoryItem {

    public int boardIdx;
    public String zzim_date;
    public String title;
    public String total_size;
    public String point;
    /**
     * Starts false in both constructors and changes only through setCheck or direct assignment.
     */
    public boolean isCheck;
    public String title_img;
    public int item_total_cnt;
    public int coment_cnt;
    public int coment_score;
    public String nick_name;
    public String category_str;
    public String expire_date;

    /**
     * Leaves zzim_date and expire_date null.
     */
    public CategoryItem(int boardIdx, String title, String total_size, String point, String title_img, int item_total_cnt, int coment_cnt, int coment_score, String nick_name, String category_str) {
        this.boardIdx = boardIdx;
        this.title = title;
        this.total_size = total_size;
        this.point = point;
        this.title_img = title_img;
        this.item_total_cnt = item_total_cnt;
        this.coment_cnt = coment_cnt;
        this.coment_score = coment_score;
        this.category_str = category_str;
        this.nick_name = nick_name;
    }
    /**
     * Leaves point null and coment_cnt and coment_score at 0. The argument order differs from the
     * first constructor: title_img comes before nick_name, and item_total_cnt follows
     * category_str.
     */
    public CategoryItem(int boardIdx, String title, String total_size,  String title_img, String nick_name, String category_str, int item_total_cnt, String expire_date) {
        this.boardIdx = boardIdx;
        this.title = title;
        this.total_size = total_size;
        this.nick_name = nick_name;
        this.category_str = category_str;
        this.item_total_cnt = item_total_cnt;
        this.title_img = title_img;
        this.expire_date = expire_date;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getBoardIdx() {
        return boardIdx;
    }

    public String getCategory_str() {
        return category_str;
    }

    public int getComent_cnt() {
        return coment_cnt;
    }

    public int getComent_score() {
        return coment_score;
    }

    /**
     * Null for items built with the first constructor.
     */
    public String getExpire_date() {
        return expire_date;
    }

    public int getItem_total_cnt() {
        return item_total_cnt;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_img() {
        return title_img;
    }

    public String getTotal_size() {
        return total_size;
    }

    /**
     * Returns null unless the public field was assigned directly.
     */
    public String getZzim_date() {
        return zzim_date;
    }
}
