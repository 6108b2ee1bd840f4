/*
 * Serializable comic record carrying its chapter list, a history entry and several status flags.
 * Identity rests on id alone: equals and hashCode look only at id, so two instances with the same
 * id but different titles or flags are equal in sets and maps.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;
import java.util.List;

public class Comic implements Serializable {

    public String id;
    public String title;
    public String comicUrl;
    public String cover;              // 封面
    public List<Chapter> chapters;    // 章節目錄
    public String lastComicDesc;      // 關於最後一話的資訊，例：連載至70話，或者完結、或者連載日期資訊
    public String subNum;
    public String category;           // 分類
    public String source;             // 來源
    public History history;           // 歷史記錄中的一項
    public int resid;                 // 本地資源 id

    public ComicAuthor author;
    public boolean isSub;
    public boolean isSelected;
    public boolean isContinue;
    public boolean isNew;
    public long mtime;

    @Override
    public boolean equals(Object o) {
        if (o instanceof Comic) {
            if (id.equals(((Comic) o).id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes id only, consistent with equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString(){
        // The last part is Object.toString, the class name plus identity hash, which tells
        // equal-id instances apart in logs.
        return "id: " + id+ "   title: " + title + "   state: " + isSub + "   qoute: " + super.toString();
    }
}
