/*
 * Models the category-list response. Each getter lazily swaps a missing field for an empty list,
 * empty string or new object, and stores it, so callers never receive null. Category has no equals
 * override, so two instances with the same id are different values in list lookups.
 */
package com.sysazo.knight.publish.data;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class CategoryData extends MGBaseData {

    private Result result;

    public Result getResult(){
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result{
        private ArrayList<Category> categories;
        public ArrayList<Category> getCategories(){
            if (categories == null) {
                categories = new ArrayList<>();
            }
            return categories;
        }
    }

    public static class Category {
        private String categoryId;
        private String title;

        /**
         * Used by CategoryAdapter to build the default selection from an id and name.
         */
        public Category(String categoryId, String categoryName) {
            this.categoryId = categoryId;
            this.title = categoryName;
        }

        public String getCategoryId() {
            if (TextUtils.isEmpty(categoryId)) {
                categoryId = "";
            }
            return categoryId;
        }

        public String getCategoryName() {
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            return title;
        }
    }
}
