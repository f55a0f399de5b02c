/*
 * An empty class with no fields or methods, only the default constructor.
 */
package com.selvolix.VJcms.ui.News;

public class ImageDownloader {
}
