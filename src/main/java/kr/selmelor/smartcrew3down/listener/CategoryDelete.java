package kr.selmelor.smartcrew3down.listener;

public class CategoryDelete {

    public int deletePos;

    public CategoryDelete(int pos) {
        this.deletePos = pos;
    }

    public int getDeletePos() {
        return deletePos;
    }

}
