/*
 * Carries a single menu id, given at construction, for deleting a category.
 */
package kr.selmelor.smartcrew3down.listener;

public class CategoryDelete {

    public int menuId;

    public CategoryDelete(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuId() {
        return menuId;
    }

}
