/*
 * Builds three cells for each FileToDownload row: the name as an anchor carrying the file id in
 * its id attribute, the size in kilobytes, and the last-modified time.
 */
package com.cyrarex.pws.decorator;

import com.cyrarex.pws.blogic.FileToDownload;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.displaytag.decorator.TableDecorator;

/**
 * Формирует элементы таблицы List<FileToDownload>: ссылку на файл, 
 * размер файла в килобайтах и дату последней модификации файла.
 */

public class DownloadableFilesDecorator extends TableDecorator {
	
	public String getName()
	{
		FileToDownload fileToDownload = (FileToDownload)getCurrentRowObject();
		// The href is "#", so the anchor itself goes nowhere; the file id travels in the id
		// attribute.
		String fileWithId="<a href=\"#\" id = \"" + fileToDownload.getId() + "\">" + fileToDownload.getName() + "</a>";
		return fileWithId;
	}
	
	public String getFileSizeKB()
	{
		 FileToDownload fileToDownload = (FileToDownload)getCurrentRowObject();
		 // Dividing by 1024.0 forces floating division, and with pattern "0.0", 1536 bytes shows
		 // as "1.5" and 100 bytes as "0.1".
		 Double sizeKB = fileToDownload.getFileSize()/1024.0;
		 DecimalFormat df = new DecimalFormat("0.0");
		 return df.format(sizeKB);
	}
	
	public String getLastModified()
	{
		FileToDownload fileToDownload = (FileToDownload)getCurrentRowObject();
		Date lastMod = fileToDownload.getDate();
		SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		return sf.format(lastMod);
	}
}
