package com.dalvitor.dalvitor_mobile_android.core.service.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.dalvitor.dalvitor_mobile_android.DalvitorApplication;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers. Paths given as Strings are relative to DalvitorApplication.ROOT_PATH and start
 * with "/".
 */
public class FileUtilityService {
    private static File getFile(String relativePath) {
        // Plain string joining with no separator added, so a path without the leading "/", such as
        // "a.txt", would land beside the root, named after it plus "a.txt".
        return new File(DalvitorApplication.ROOT_PATH + relativePath);
    }

    public static File createDirectory(String relativePath) {
        File directory = getFile(relativePath);
        // The result of mkdirs is ignored; it is false also when the directory already exists, and
        // the File is returned either way.
        directory.mkdirs();
        return directory;
    }

    public static boolean directoryExists(String relativePath) {
        return getFile(relativePath).isDirectory();
    }

    public static boolean fileExists(String relativePath) {
        return getFile(relativePath).exists();
    }

    public static File[] listFilesInPath(String relativePath) {
        // listFiles gives null when the path is not a directory or cannot be read.
        return getFile(relativePath).listFiles();
    }

    public static File createFile(String relativePath) {
        File file = getFile(relativePath);
        file.getParentFile().mkdirs();
        try {
            // createNewFile returns false for an existing file, which is then returned with its
            // content unchanged.
            file.createNewFile();
        } catch (IOException e) {
            throw new GiCoreException("Can not create file " + file.getPath(), e);
        }
        return file;
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static void deleteFile(String relativePath) {
        delete(getFile(relativePath));
    }

    private static void delete(File file) {
        // Children go first because File.delete removes only empty directories; a plain file has
        // no listing, so children is null and the file is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void writeToFile(File file, byte[] data) {
        try {
            // Opening truncates an existing file; the finally block closes it even when write
            // fails.
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            throw new GiCoreException("Can not write file " + file.getPath(), e);
        }
    }

    /**
     * Returns the file extension (e.g. "jpg"), not the MIME type.
     */
    public static String getFileExtension(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The MIME type from the resolver is mapped to an extension, e.g. "image/jpeg" to
            // "jpg"; no known type gives null.
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        }
        return MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
    }

    /**
     * The name a content provider gives the document, or null for other Uris or when it gives none.
     */
    public static String getDisplayName(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // The projection holds only DISPLAY_NAME, so it is column 0 below.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null; the cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 100; any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }
}
