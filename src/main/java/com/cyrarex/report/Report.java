/*
 * Fills a compiled JasperReports template with parameters and data, then exports the filled result
 * as PDF, XLS or RTF, either to a file under the reports folder or onto a servlet output stream.
 * Subclasses supply data through the overridable hooks initParams, getMainDataSet and
 * getCollectionDS, which buildReport calls on each run. A build must come before any export,
 * because both build methods store the filled JasperPrint in a field that every export reads. Each
 * JRException is logged and rethrown as the nested ReportException carrying only its message.
 */
package com.cyrarex.report;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

import javax.servlet.ServletOutputStream;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JExcelApiExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is base class for all reports.
 */

public abstract class Report {
    /**
     * As a non-static inner class, each instance belongs to an enclosing Report, so it can only be
     * created inside Report or with an explicit outer instance.
     */
    public class ReportException extends Exception {
        public ReportException(String error) {
            super(error);
        }
    }
	protected static Log log = LogFactory.getLog(Report.class);	
	/**
	 * Base directory under which both the templates folder and the reports folder are resolved.
	 */
	protected String rootPath;

	public static final String REPORTS_FOLDER = "reports" + File.separator;
	public static final String TEMPLATE_FOLDER = "templates" + File.separator;
	public static final String JASPER_FILE_EXTENSION = ".jasper";
	public static final String PDF_FILE_EXTENSION = ".pdf";
	public static final String XLS_FILE_EXTENSION = ".xls";
	private String fileNameTemplate;
	private String fileNameReport;
	/**
	 * Filled by addParameter and addSubDatasetParameter and passed to every fill; it is never
	 * cleared, so values from earlier builds remain, and a repeated key replaces the older value.
	 */
	private HashMap<String, Object> parameterMap;	
	/**
	 * Null until a build succeeds; both export helpers throw ReportException while it is null.
	 */
	private JasperPrint jasperPrint;
	
	public Report(String rootPath, String fileNameTemplate){
		this.rootPath = rootPath;
		// The name is given without extension, so "sales" becomes "sales.jasper".
		this.fileNameTemplate = fileNameTemplate + JASPER_FILE_EXTENSION;
		parameterMap = new HashMap<String, Object>();		
		
		// Check directory "reports"
		File reportsFolder = new File(rootPath + File.separator + REPORTS_FOLDER);
		if (!reportsFolder.exists()){
			reportsFolder.mkdir();
		}
	}	
	/**
	 * Build report using datasource.
	 * @throws ReportException
	 */
	public void buildReport() throws ReportException {
		try {
			// Runs first so that parameters a subclass adds are in the map before the fill reads
			// it.
			initParams();
			ResultSet rs = getMainDataSet();			
			Collection collectionDS = getCollectionDS();
			JRDataSource jds = null;
			// A collection takes precedence over a result set, and with neither an empty data
			// source still lets the template fill from parameters alone.
			if (collectionDS != null) {
				jds = new JRBeanCollectionDataSource(collectionDS);
			} else if (rs != null ) {
				jds = new JRResultSetDataSource(rs);
			} else {
				jds = new JREmptyDataSource();
			}
			
			// For rootPath "/app" and template "sales" this is "/app/templates/sales.jasper" on a
			// system using "/" as separator.
			String template = rootPath + File.separator + TEMPLATE_FOLDER + fileNameTemplate;			
			jasperPrint = JasperFillManager.fillReport(template, parameterMap, jds);
			log.info("The report was successfully created. template: " + template);
		} catch (JRException e) {
			log.error(e);			
			throw new ReportException(e.getMessage());
		}		
	}
	/**
	 * Build report using connection.
	 * @param connection
	 * @throws ReportException
	 */
	public void buildReport(Connection connection) throws ReportException {
		try {
			initParams();
			String template = rootPath + File.separator + TEMPLATE_FOLDER + fileNameTemplate;			
			// Here the template's own query runs against the given connection, so getMainDataSet
			// and getCollectionDS are not consulted; this method does not close the connection.
			jasperPrint = JasperFillManager.fillReport(template, parameterMap, connection);
			log.info("Successfully is built. Template is " + template);
		} catch (JRException e) {
			log.error(e);			
			throw new ReportException(e.getMessage());
		}		
	}
	/**
	 * Export to PDF
	 * @return outputFileName
	 * @throws ReportException
	 */
	public String exportReportToPdf() throws ReportException{
		JRPdfExporter explorer = new JRPdfExporter();
		// The base name is created once per instance, so PDF and XLS exports of one Report differ
		// only by extension, and a second PDF export writes to the same path.
		String outputFileName = getOutputFileName() + PDF_FILE_EXTENSION;
		return exportReport(explorer, outputFileName);
	}
	/**
	 * Export PDF to ServletOutputStream.
	 * @param servletOutputStream
	 * @throws ReportException
	 */
	public void exportReportToPdf(ServletOutputStream servletOutputStream) throws ReportException{
		JRPdfExporter explorer = new JRPdfExporter();
		exportReport(explorer, servletOutputStream);		
	}
	/**
	 * Export to XLS
	 * @return outputFileName
	 * @throws ReportException
	 */
	public String exportReportToXls() throws ReportException{
		JExcelApiExporter explorer = new JExcelApiExporter();
		String outputFileName = getOutputFileName() + XLS_FILE_EXTENSION;	
		return exportReport(explorer, outputFileName);
	}	
	/**
	 * Export XLS to ServletOutputStream.
	 * @param servletOutputStream
	 * @throws ReportException
	 */
	public void exportReportToXls(ServletOutputStream servletOutputStream) throws ReportException{
		JExcelApiExporter explorer = new JExcelApiExporter();
		exportReport(explorer, servletOutputStream);		
	}
	/**
	 * Export RTF to ServletOutputStream.
	 * @param servletOutputStream
	 * @throws ReportException
	 */
	public void exportReportToRtf(ServletOutputStream servletOutputStream) throws ReportException{
		JRRtfExporter explorer = new JRRtfExporter();
		exportReport(explorer, servletOutputStream);		
	}
	/**
	 * Exports the built report to the given stream.
	 * @param explorer
	 * @param servletOutputStream
	 * @throws ReportException
	 */
	private void exportReport(JRAbstractExporter explorer, ServletOutputStream servletOutputStream) throws ReportException {
		// Rejects an export that is attempted before a successful buildReport.
		if (jasperPrint == null) {
			throw new ReportException("jasperPrint == null");
		}
		try {
			explorer.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			// This method does not close the stream, so the caller keeps ownership of it.
			explorer.setParameter(JRExporterParameter.OUTPUT_STREAM, servletOutputStream);
			explorer.exportReport();
		} catch (JRException e) {
			log.error(e);
			throw new ReportException(e.getMessage());
		}
	}
	/**
	 * Exports the built report to the given file.
	 * @param explorer
	 * @param outputFileName
	 * @return outputFileName
	 * @throws ReportException
	 */
	private String exportReport(JRAbstractExporter explorer, String outputFileName) throws ReportException {
		if (jasperPrint == null) {
			throw new ReportException("jasperPrint == null");
		}
		try {
			explorer.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			explorer.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, outputFileName);
			explorer.exportReport();
			// Returning the full path lets callers find the written file, for example
			// "/app/reports/" followed by a random name and ".pdf".
			return outputFileName;
		} catch (JRException e) {
			log.error(e);
			throw new ReportException(e.getMessage());
		}
	}
	/**
	 * Initializing parameters
	 */
	protected void initParams() {
		
	}
	protected void addParameter(String key, Object value) {
		parameterMap.put(key, value);
	}
	/**
	 * Wraps the result set so that the template receives it as a Jasper data source rather than as
	 * a raw ResultSet.
	 */
	protected void addSubDatasetParameter(String key, ResultSet value) {
		JRResultSetDataSource jrds = new JRResultSetDataSource(value);
		parameterMap.put(key, jrds);
	}
	protected void viewReport() {
		
	}
	protected String getFileNameReport() {
		// Generated lazily once per instance, so every file export from the same Report shares
		// this random base name.
		if (fileNameReport == null) {
			UUID guid = UUID.randomUUID();
			fileNameReport = guid.toString();
		}
		return fileNameReport;
	}
	/**
	 * Hook that returns null by default; buildReport uses its result only when getCollectionDS
	 * also returns null.
	 */
	protected ResultSet getMainDataSet() {
		return null;
	}
	protected Collection getCollectionDS() {
		return null; 
	}

	protected String getOutputFileName() {		
		// Joins root, folder and name, as in "/app" + "/" + "reports/" + the random name.
		return getRootPath() + File.separator + REPORTS_FOLDER + getFileNameReport();
	}

	protected String getRootPath() {
		return rootPath;
	}
}
