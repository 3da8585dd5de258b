/*
 * Paged, sortable table component that acts only on requests carrying its own id and passes each
 * phase to three inner processors that share the table's fields. In the before phase the order
 * processor advances or creates the sort order, and the action processor records the requested
 * action and object id. In the after phase the move processor shifts the page offset against the
 * current data size. getPagedData then returns at most pageSize rows starting at that offset.
 */
package com.utils.common5.component;

import com.utils.common5.dbms.QueryOrder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("rawtypes")
public class ATable extends AComponent
{
	/**
	 * Called in list order in each phase: order, move, action.
	 */
	private List<RequestProcessor> reqProcessors;
	
	private List data;
	private QueryOrder order;
	/**
	 * Zero-based index of the first row shown; only the move processor changes it.
	 */
	private int position;
	private int pageSize = 10;
	private String action;
	private String selectedId;
	
	public ATable(String id)
	{
		super(id);
		reqProcessors = new ArrayList<RequestProcessor>();
		reqProcessors.add(new OrderRequestProcessor());
		reqProcessors.add(new MoveRequestProcessor());
		reqProcessors.add(new ActionRequestProcessor());
	}

	@Override
	public void processRequestBefore(HttpServletRequest req, boolean isPostBack)
	{
		if ( isMatchedComponent(req) )
		{
			for (RequestProcessor requestProcessor : reqProcessors)
			{
				requestProcessor.processRequestBefore(req, isPostBack);
			}
		}
	}

	@Override
	public void processRequestAfter(HttpServletRequest req, boolean isPostBack)
	{
		if ( isMatchedComponent(req) )
		{
			for (RequestProcessor requestProcessor : reqProcessors)
			{
				requestProcessor.processRequestAfter(req, isPostBack);
			}
		}
	}

	public List getData()
	{
		return data;
	}

	@Renewable
	public void setData(List data)
	{
		this.data = data;
	}

	public QueryOrder getOrder()
	{
		return order;
	}

	public void setOrder(QueryOrder order)
	{
		this.order = order;
	}
	
	public int getPosition()
	{
		return position;
	}

	public int getPageSize()
	{
		return pageSize;
	}
	
	public String getAction()
	{
		return action;
	}
	
	public void setAction(String action)
	{
		this.action = action;
	}
	
	public String getSelectedId()
	{
		return selectedId;
	}
	
	public void setSelectedId(String selectedId)
	{
		this.selectedId = selectedId;
	}
	
	public List getPagedData()
	{
		// The end is clamped to the list size: 23 rows, pageSize 10 and position 20 give
		// subList(20, 23).
		int lastIndex = position + pageSize;
		if (lastIndex > data.size())
		{
			lastIndex = data.size();
		}
		return data.subList(position, lastIndex);
	}
	
	private class OrderRequestProcessor implements RequestProcessor
	{

		@Override
		public void processRequestBefore(HttpServletRequest req, boolean isPostBack)
		{
			String order = req.getParameter("order");
			
			if ( order != null )
			{
				// When an order already exists, the request asks it for its successor; otherwise a
				// new order starts on that field.
				if ( getOrder() != null )
				{
					setOrder( getOrder().getNext(order) );
				}
				else
				{
					setOrder( new QueryOrder(order) );
				}
			}
		}

		@Override
		public void processRequestAfter(HttpServletRequest req, boolean isPostBack)
		{
		}

	} // end of OrderRequestProcessor
	
	private class MoveRequestProcessor implements RequestProcessor
	{

		@Override
		public void processRequestBefore(HttpServletRequest req, boolean isPostBack)
		{
		}

		@Override
		public void processRequestAfter(HttpServletRequest req, boolean isPostBack)
		{
			String move = req.getParameter("move");
			if ( move != null )
			{
				if ( move.equals("getPrevious") )
				{
					position = ATable.this.position - pageSize;
				}
				else if ( move.equals("getNext") )
				{
					position = ATable.this.position + pageSize;
					// Keeps the last page full: with 23 rows, position 10 moves to 20, which
					// exceeds 13, so it becomes 13 and the page shows rows 13 to 22.
					if ( position > data.size() - pageSize )
					{
						position = data.size() - pageSize;
					}
				}
				else if ( move.equals("begin") )
				{
					position = 0;
				}
				else if ( move.equals("end") )
				{
					position = data.size() - pageSize;
				}
				// When data is shorter than a page, size minus pageSize is negative, so every move
				// ends at zero here; an unknown move value leaves position unchanged.
				if ( position < 0 )
				{
					position = 0;
				}
			}
		}
		
	} // end of MoveRequestProcessor
	
	private class ActionRequestProcessor implements RequestProcessor
	{

		@Override
		public void processRequestBefore(HttpServletRequest req, boolean isPostBack)
		{
			// Runs on every matched request, so a request without action or oid resets both to
			// null.
			String action = req.getParameter("action");
			setAction(action);
			setSelectedId(req.getParameter("oid"));
		}

		@Override
		public void processRequestAfter(HttpServletRequest req, boolean isPostBack)
		{
		}
		
	} // end of ActionRequestProcessor
	
}
