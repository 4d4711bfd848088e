/*
 * Application-wide holder for three lists shared between screens: contacts, section start
 * positions and section images. The constructor creates empty lists, so getters return non-null
 * lists until a setter is passed null. Setters store the given list reference itself, so later
 * changes by the caller show up here.
 */
package com.quavelix.net.ui;

import android.app.Application;

import com.quavelix.net.modal.Contacts;

import java.util.ArrayList;

public class Global extends Application {
    private ArrayList<Contacts> mList;
    private ArrayList<Integer> mListSectionPos;
    private ArrayList<Integer> mListSectionImage;


    public Global() {
        mList = new ArrayList<>();
        mListSectionPos = new ArrayList<>();
        mListSectionImage = new ArrayList<>();
    }

    public void setMyList(ArrayList<Contacts> mList) {
        this.mList = mList;
    }

    public ArrayList<Contacts> getMyList() {
        return mList;
    }

    public ArrayList<Integer> getmListSectionPos() {
        return mListSectionPos;
    }

    public void setmListSectionPos(ArrayList<Integer> mListSectionPos) {
        this.mListSectionPos = mListSectionPos;
    }

    public ArrayList<Integer> getmListSectionImage() {
        return mListSectionImage;
    }

    public void setmListSectionImage(ArrayList<Integer> mListSectionImage) {
        this.mListSectionImage = mListSectionImage;
    }
}
