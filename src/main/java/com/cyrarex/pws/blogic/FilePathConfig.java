/*
 * Builds the folder path for a client's files under a storage root. For plain clients the folder
 * is the client web id. For emitent paths it loads the Emitent and the petrol Client from the
 * database and builds a two-level folder name from their numbers.
 */
package com.cyrarex.pws.blogic;

import java.io.File;
import java.util.Formatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilePathConfig {

    protected static Log log = LogFactory.getLog(FilePathConfig.class);

    private String clientWebId;
    private String emitentWebId;
    private String fileStorageDirectory;
    private Boolean isEmitentPath = false;

    public FilePathConfig(String fileStorageDirectory, String clientWebId, String emitentWebId, Boolean isEmitentPath) {
        this.clientWebId = clientWebId;
        this.emitentWebId = emitentWebId;
        this.fileStorageDirectory = fileStorageDirectory;
        this.isEmitentPath = isEmitentPath;
    }

    /**
     * Adds a separator only when the root lacks a trailing one: root /data with 17 gives /data/17,
     * and root /data/ gives the same. An empty root throws StringIndexOutOfBoundsException.
     */
    private String getFileFromPath(String additionalPath){
        String clientDir;
        if (fileStorageDirectory.charAt(fileStorageDirectory.length() - 1) == File.separatorChar) {
            clientDir = fileStorageDirectory + additionalPath;
        } else {
            clientDir = fileStorageDirectory + File.separator + additionalPath;
        }
        return clientDir;
    }

    public String getClientFilePath(){
        String clientFilePath;
        if (isEmitentPath) {
            Emitent petrolEmitent = Emitent.getEmitent(Integer.parseInt(emitentWebId));
            Client client = Client.getPetrolClient(Integer.parseInt(clientWebId));

            StringBuilder formatPath = new StringBuilder();
            Formatter format = new Formatter(formatPath);
            // Numbers are zero-padded. For example, emitent 12, filial 3, client 45 and type X
            // give 0012_03\00045_X. The backslash is literal, so the inner level uses it whatever
            // File.separator is. A null lookup result or a non-numeric number throws here.
            format.format("%04d_%02d\\%05d_%s",
                    Integer.parseInt(petrolEmitent.getEmitentNumber()),
                    Integer.parseInt(petrolEmitent.getFilialNumber()),
                    Integer.parseInt(client.getClientId()),
                    client.getClientTypeOriginal());
            log.info("path = " + formatPath.toString());
            String path = formatPath.toString();
            clientFilePath = getFileFromPath(path);
        } else {
            clientFilePath = getFileFromPath(clientWebId);
        }
        return clientFilePath;
    }
}
