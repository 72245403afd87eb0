/*
 * Stand-in for Vitamio's io.vov.vitamio.MediaMetadataRetriever (not served by any registry): the
 * service only declares a field of this type and calls nothing on it.
 */
package io.vov.vitamio;

public class MediaMetadataRetriever {
}
