/*
 * Holds a keyword name together with an int stored as imgView. Both are readable and replaceable
 * through getters and setters, and nothing else is stored.
 */
package com.rennemex.sm3_mobile;

public class KeywordItem {
    private String keywordName;
    private int imgView;

    public KeywordItem(String name, int Id){
        this.keywordName = name;
        this.imgView = Id;
    }

    public String getKeywordName() {
        return keywordName;
    }

    public void setKeywordName(String keywordName) {
        this.keywordName = keywordName;
    }

    public int getImgView() {
        return imgView;
    }

    public void setImgView(int imgView) {
        this.imgView = imgView;
    }
}
