package com;

/**
 * One picked image of the slideshow, by its file path.
 */
public class ImageItem {
    public String imagePath;

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
