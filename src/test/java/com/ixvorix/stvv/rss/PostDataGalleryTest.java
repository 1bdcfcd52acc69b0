/*
 * Reads a gallery item from JSON, checking decoded HTML entities and the defaults for fields that
 * are absent.
 */
package com.ixvorix.stvv.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostDataGalleryTest {
    @Test
    public void readsAGalleryItemAndKeepsDefaultsForMissingFields() throws Exception {
        PostDataGallery item = new PostDataGallery(new JSONObject("{\"title\":\"Fans &amp; flags\",\"image\":\"https://club.example/1.jpg\","
                + "\"link\":\"https://club.example/g/1\",\"original_link\":\"https://club.example/gallery/1\",\"published\":\"2026-12-01\"}"));
        // The title's &amp; entity comes back as a plain &.
        assertEquals("Fans & flags", item.getPostTitle());
        assertEquals("https://club.example/1.jpg", item.getPostThumbUrl());
        assertEquals("https://club.example/gallery/1", item.getPostOriginalLink());
        assertEquals("2026-12-01", item.getPostDate());

        PostDataGallery partial = new PostDataGallery(new JSONObject("{\"title\":\"Away day\",\"link\":\"https://club.example/g/2\"}"));
        // A missing image gives a null thumbnail, while a missing original link or date gives "".
        assertNull(partial.getPostThumbUrl());
        assertEquals("", partial.getPostOriginalLink());
        assertEquals("", partial.getPostDate());
    }
}
