/*
 * Describes one file in a storage folder for listing and download. Its name, canonical path,
 * last-modified date and size are captured once, when the object is built. getFilesToDownload
 * scans a single directory, wraps each regular file and returns the list sorted newest first, and
 * main prints such a listing.
 */
package com.cyrarex.pws.blogic;

import com.utils.common5.dbms.BLObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FileToDownload extends BLObject{

    private File file;

    private String name;

    private String path;

    private Date date;

    private long fileSize;

    /**
     * Each instance gets a fresh random UUID as its id, so the same file gets a different id in
     * each listing.
     */
    private FileToDownload(File file) {
        super();
        setId(UUID.randomUUID().toString());
        name = file.getName();
        try {
            // If the canonical path cannot be resolved, the error is logged and path stays null.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            log.error(e);
        }
        date = new Date(file.lastModified());
        this.file = file;
        fileSize = file.length();
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns null when the directory does not exist, and an empty list when it holds no regular
     * files. Subdirectories are skipped, not descended into.
     */
    public static List<FileToDownload> getFilesToDownload(String fileStorageDirectory) {
        File directory = new File(fileStorageDirectory);
        if (!directory.exists()){
            return null;
        }
        List<FileToDownload> filesToDownload = new ArrayList<>();
        String[] filesList = directory.list();
        for(String fileName : filesList){
            File file = new File(directory + File.separator + fileName);
            if (file.isFile()) {
                FileToDownload fileToDownload = new FileToDownload(file);
                filesToDownload.add(fileToDownload);
            }
        }
        // newest files first
        Comparator<FileToDownload> fileToDownloadComparator = new Comparator<FileToDownload>() {
            @Override
            public int compare(FileToDownload o1, FileToDownload o2) {
                // Negating the comparison reverses the order, so a file modified later sorts
                // before an older one. Files with equal dates keep their scan order, because
                // Collections.sort is stable.
                return - o1.getDate().compareTo(o2.getDate());
            }
        };
        Collections.sort(filesToDownload, fileToDownloadComparator);
        return filesToDownload;
    }

    public static void main(String[] args) {
        List<FileToDownload> files = getFilesToDownload("c:\\tmp\\reportTmp\\3");
        if (files == null){
            return;
        }
        for(FileToDownload fileToDownload : files){
            System.out.println(fileToDownload.getId() + "    " + fileToDownload.getName());
        }
    }
}
