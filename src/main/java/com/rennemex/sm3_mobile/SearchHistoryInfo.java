/*
 * Holds one search history row: its id and its search text.
 */
package com.rennemex.sm3_mobile;

public class SearchHistoryInfo {

    int id;
    String query;

    public SearchHistoryInfo() {

    }

    public SearchHistoryInfo(int id, String query) {

        this.id = id;
        this.query = query;
    }

    /**
     * Leaves id at 0; used where only the text matters, since deleteInfo and addInfo match by
     * text.
     */
    public SearchHistoryInfo(String query) {

        this.query = query;
    }


    public void setID(int id) {
        this.id = id;
    }


    public int getID() {
        return id;
    }



    public void setQuery(String query){
        this.query = query;
    }


    public String getQuery(){
        return this.query;
    }

}
