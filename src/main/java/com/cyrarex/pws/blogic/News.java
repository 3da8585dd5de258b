/*
 * Loads news items through queries from the shared query repository and maps each row to a News
 * through the private NewsBuilder. getNews lists the news for a user and getOneNews fetches a
 * single item by id. Both log a repository error and return null rather than throwing.
 */
package com.cyrarex.pws.blogic;

import com.cyrarex.pws.PWSUser;
import com.cyrarex.pws.PWSUtilities;
import com.utils.common5.dbms.BLObject;
import com.utils.common5.dbms.DBMSUtilities;
import com.utils.common5.dbms.ObjectBuilder;
import com.utils.common5.dbms.QueryParams;
import com.utils.common5.dbms.RepositoryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class News extends BLObject{
	
	private String date_news;
	private String headline;
	private String body_news;
	
	public News(String id, String date_news, String headline, String body_news){
		super(id);
		this.date_news = date_news;
		this.headline = headline;
		this.body_news = body_news;
		
	}
	
	public static List<News> getNews(PWSUser pUser) {
		try {

			// Parameters are bound in order: the client id, then the cardholder id twice.
			return DBMSUtilities.buildList(
					PWSUtilities.getQueryRepository().getQuery("get_news"),
					new QueryParams(pUser.getClientId(),pUser.getCardholderId(),pUser.getCardholderId()), 
					new NewsBuilder());

		} catch (RepositoryException e) {
			log.error(e.getMessage());
			return null;
		}
	}
	
	public static News getOneNews(Integer newsId) {
		try {

			return DBMSUtilities.buildObject(
					PWSUtilities.getQueryRepository().getQuery("get_one_news"),
					new QueryParams(newsId),
					new NewsBuilder());

		} catch (RepositoryException e) {
			log.error(e.getMessage());
			return null;
		}
	}
	
	private static class NewsBuilder implements ObjectBuilder<News> {

		@Override
		public News buildObject(ResultSet rs) throws SQLException, RepositoryException {
					
			// Headline and body go through getUTFText before they are stored; the date is kept as
			// the raw string from the row.
			return new News(rs.getString("news_id"),
					rs.getString("date_news"),
					getUTFText(rs.getString("headline_news"),0),
					getUTFText(rs.getString("body_news"),0));
		}
		
	}

	
	
	public String getDate_news() {
		return date_news;
	}
	public void setDate_news(String date_news) {
		this.date_news = date_news;
	}
	public String getHeadline() {
		return headline;
	}
	public void setHeadline(String headline) {
		this.headline = headline;
	}
	public String getBody_news() {
		return body_news;
	}
	public void setBody_news(String body_news) {
		this.body_news = body_news;
	}
	
	
}
