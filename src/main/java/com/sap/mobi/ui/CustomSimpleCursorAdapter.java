package com.sap.mobi.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;

import java.util.List;

/**
 *
 * CustomSimpleCursorAdapter is base adapter containing the connection objects.
 *
 */

public class CustomSimpleCursorAdapter extends BaseAdapter
{
    private Context mcontext;
    private LayoutInflater inflater = null;
    String defaultName;
    private List<BaseConnection> conns;

    /**
     * <b>[CustomSimpleCursorAdapter]: Instantiate CustomSimpleCursorAdapter adapter object </b>
     *
     * @param context context in which adapter is created
     * @param adefaultName default connection name
     */
    public CustomSimpleCursorAdapter( Context context, String adefaultName )
    {
    	// The context's application must be a MobiContext, because getView casts it to read the
    	// current connection.
    	this.mcontext = context;
    	defaultName = adefaultName;
    	inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * <b>[getCount]: used to get number of connection objects</b>
     *
     * @return conns.size()
     */
    @Override
    public int getCount() 
    {
        // setConnections must be called before the adapter is attached; conns is null until then.
        return conns.size();
    }

    /**
     * <b>[getItem]: Used to get connection object</b>
     *
     * @param position position of the connection
     * @return conn connection detail object
     */
    @Override
    public BaseConnection getItem(int position) 
    {
        return conns.get(position);
    }

    /**
     * <b>[getItemId]: Returns the item id, which is always 0.</b>
     *
     * @param position position of the item
     * @return id always 0
     */
    @Override
    public long getItemId(int position)
    {
    	// Every row reports id 0, so ids cannot tell rows apart.
    	return 0;
    }

    /**
     * <b>[getView]: view to be returned after adding connection to it.</b>
     *
     * @param position position of the selected view
     * @param convertView current view
     * @param parent parent view
     * @return convertView updated view after addition of connection to view 
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        // ViewHolder caches the child views of a row
    	ViewHolder holder;

        // A row is inflated only when no recycled view is given; the holder stored as its tag
        // saves repeated findViewById calls.
        if( convertView == null )
        {
        	convertView = inflater.inflate( R.layout.custom_connection_items, null );

			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.connectioname);
			holder.typeText = (TextView) convertView.findViewById(R.id.connectiontype);
			holder.statusText = (TextView) convertView.findViewById(R.id.connectionstatus);        
			holder.secureImage = (ImageView) convertView.findViewById(R.id.imgsecure);
			convertView.setTag(holder);
        }
        else
        {
			holder = (ViewHolder) convertView.getTag();
        }
        
        // May be null when no connection is active, in which case every row shows as not
        // connected.
        BaseConnection curConn = ((MobiContext)mcontext.getApplicationContext()).getConnDtl();
        
      	String name = null;
      	BaseConnection strConnection = conns.get(position);
		name = strConnection.getName();
		// The secure icon is shown for every connection except offline storage ones.
		if(strConnection.isOfflineStorage())
		{	
			holder.secureImage.setVisibility(View.GONE);
		}
		else
		{	
			holder.secureImage.setVisibility(View.VISIBLE);
		}
		holder.nameText.setText(name);
			
		// Connection names must not be null, as they are compared with equals here and below.
		if( name.equals( defaultName ) )
        {
        	 holder.typeText.setText( R.string.default_connection );
        }
		else
		{
			holder.typeText.setText( "" );
		}

		// The connected row is found by name, not by object identity.
		if( (curConn != null) && (name.equals( curConn.getName() )) )
		{
			holder.statusText.setText( R.string.connected );
			holder.statusText.setTextColor(mcontext.getResources().getColor(R.color.home_view_section_text) );
		}
		else
		{
			holder.statusText.setText( R.string.not_connected );
			holder.statusText.setTextColor(mcontext.getResources().getColor(R.color.lightgrey));
		}
        
        return convertView;
    }

	/**
	 * <b>[setConnections]: to set the connection list</b>
	 *
	 * @param aconnections list of connection objects to display in list
	 */
	public void setConnections( List<BaseConnection> aconnections )
	{
		// The list is kept as passed, not copied; after changing it call notifyDataSetChanged so
		// the list view redraws.
		conns = aconnections;	
	}

	static class ViewHolder 
	{
		TextView nameText;	
		TextView typeText;
		TextView statusText;
		ImageView secureImage;
	}
}
