/*
 * Holds one tutorial as an int title and three lists of Integer ids for images, headers and
 * content, each filled one entry at a time through its add method.
 */
package com.quavorio.jbl.portable.model;

import java.util.ArrayList;
import java.util.List;

public class TutorialData {

    private int title;
    private List<Integer> images = new ArrayList<>();
    private List<Integer> header = new ArrayList<>();
    private List<Integer> content = new ArrayList<>();

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    /**
     * Getters return the live lists, so callers can also add or clear entries without the add
     * methods.
     */
    public List<Integer> getImages() {return images;}

    public List<Integer> getHeader() {return header;}

    public List<Integer> getContent() {return content;}

    public void addImage(Integer image) {
        this.images.add(image);
    };

    public void addHeader(Integer header) {
        this.header.add(header);
    };

    public void addContent(Integer content) {
        this.content.add(content);
    };
}
