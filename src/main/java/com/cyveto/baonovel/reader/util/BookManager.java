/*
 * Stores and checks cached chapter text under Constant.BOOK_CACHE_PATH, one folder per book id.
 * isChapterCached tests only for the final file, which saveChapterInfo creates by renaming a fully
 * written temp file.
 */
package com.cyveto.baonovel.reader.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The chapter cache: one UTF-8 text file per chapter, named after the chapter title.
 */
public class BookManager {

    /**
     * Builds the same path as getBookFile but never creates the folder, so a check leaves the disk
     * unchanged.
     */
    public static boolean isChapterCached(String bookId, String fileName) {
        return new File(Constant.BOOK_CACHE_PATH + bookId + File.separator + fileName + Constant.SUFFIX_NB).exists();
    }

    /** The chapter's file; its book folder is created when missing. */
    private static File getBookFile(String bookId, String fileName) {
        File folder = new File(Constant.BOOK_CACHE_PATH + bookId);
        if (!folder.exists()) folder.mkdirs();
        return new File(folder, fileName + Constant.SUFFIX_NB);
    }

    /** Writes a temporary file first, so that a half-written chapter never counts as cached. */
    public static void saveChapterInfo(String bookId, String fileName, String content) {
        File file = getBookFile(bookId, fileName);
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return;
        }
        // If the rename fails, the temp file is dropped and the chapter stays uncached, just as
        // after a write error.
        if (!temp.renameTo(file)) temp.delete();
    }
}
