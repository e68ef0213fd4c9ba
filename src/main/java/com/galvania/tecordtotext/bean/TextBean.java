/*
 * A plain bean a JSON mapper can fill through the no-argument constructors and setters. The whole
 * text and the segment list hold the same sentences twice, and nothing here keeps them in step, so
 * an edit to one segment's res must also be made in text. getTextLists returns the list itself, so
 * changes made through it change this bean.
 */
package com.galvania.tecordtotext.bean;

import java.util.List;

/**
 * A transcript as stored in FileBean.data_text: the whole text (segments joined with "\n\n") and
 * the timed segments, e.g. {"text":"a\n\nb\n\n","textLists":[{"beginTime":0,"endTime":1500,
 * "res":"a","select":false},...]}. Times are in milliseconds.
 */
public class TextBean {
    private String text;
    private List<TextList> textLists;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TextList> getTextLists() {
        return textLists;
    }

    public void setTextLists(List<TextList> textLists) {
        this.textLists = textLists;
    }

    /** One recognised sentence with its place in the audio. */
    public static class TextList {
        private long beginTime;
        private long endTime;
        private String res;
        private boolean select;

        /**
         * For mappers that create the object first and set each field afterwards.
         */
        public TextList() {
        }

        /**
         * Leaves select false, as in the stored example; begin and end are milliseconds from the
         * start of the audio.
         */
        public TextList(long beginTime, long endTime, String res) {
            this.beginTime = beginTime;
            this.endTime = endTime;
            this.res = res;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getRes() {
            return res;
        }

        public void setRes(String res) {
            this.res = res;
        }

        public boolean getSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
