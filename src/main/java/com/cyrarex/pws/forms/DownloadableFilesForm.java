/*
 * Struts form holding the list of downloadable files, with a lookup by id.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.blogic.FileToDownload;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;

public class DownloadableFilesForm extends ActionForm {
	private List <FileToDownload> filesToDownload;
	protected Log log = LogFactory.getLog(this.getClass());
	
	
	public List <FileToDownload> getFilesToDownload() {
		return filesToDownload;
	}
	public void setFilesToDownload(List <FileToDownload> filesToDownload) {
		this.filesToDownload = filesToDownload;
	}
	
	/**
	 * Scans the list in order and returns the first file whose id equals findId. Returns null when
	 * the list is unset or nothing matches, and logs each compared pair at debug level.
	 */
	public FileToDownload getFileById(String findId){
		if (filesToDownload == null) {
			return null;
		}
		for (FileToDownload file: filesToDownload) {
			log.debug(file.getId() + "   " + findId );
			if (file.getId().equals(findId)) {

				return file;
			}
		}
		return null;
	}
}
