/*
 * Shows the sleep-timer picker for text-to-speech. build inflates a title and five option views,
 * colors them and routes every option through one click listener. A click maps the view to 15, 30,
 * 60 or 90 minutes, or -1 for the fifth option. It then passes that value to
 * ListenerTTSTimeout.onChangeTTSTimeout and closes the popup. Without a listener set through
 * setListener, clicks only reach analytics tracking.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSTimeout;

public class WindowReadTTSTimeOut extends WindowBase
{

	private int timeout;
	private ListenerTTSTimeout timeoutListener;
	private TextView titleView;
	private TextView timeoutView15;
	private TextView timeoutView30;
	private TextView timeoutView60;
	private TextView timeoutView90;
	private TextView timeoutViewForever;

	/**
	 * Any view other than the five options leaves value at 0, so no callback runs and the popup
	 * stays open.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			if (v != null && timeoutListener != null)
			{
				int value = 0;
				if (v.equals(timeoutView15))
				{
					value = 15;
				} else if (v.equals(timeoutView30))
				{
					value = 30;
				} else if (v.equals(timeoutView60))
				{
					value = 60;
				} else if (v.equals(timeoutView90))
				{
					value = 90;
				} else if (v.equals(timeoutViewForever))
				{
					// The fifth option sends -1; WindowReadTTS.setTTSTimeout treats any value of 0
					// or less as no timer, showing "00:00" and skipping its analytics event.
					value = -1;
				}
				if (value != 0)
				{
					timeoutListener.onChangeTTSTimeout(value);
					// The listener is notified before the popup closes.
					close();
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Overridden with an empty body, so this hook adds nothing to the window.
	 */
	@Override
	protected void addBottomBackground()
	{
	}

	public WindowReadTTSTimeOut(Context context)
	{
		super(context);
	}

	@Override
	public void build(int orientation)
	{
		super.build(orientation);
		enableAnimation();
		ViewGroup mainLayout = (ViewGroup) mInflater.inflate(R.layout.pop_read_tts_timeout, null);
		mainLayout.setBackgroundResource(ReadMenuAdapter.getTTSWindowBgRes());
		// The title id is resolved from a different generated R class than the other ids, so the
		// layout must contain a view with that id.
		titleView = (TextView) mainLayout.findViewById(cn.jy.ad.sdk.R.id.title);
		timeoutView15 = (TextView) mainLayout.findViewById(R.id.tts_timeout_value1);
		timeoutView30 = (TextView) mainLayout.findViewById(R.id.tts_timeout_value2);
		timeoutView60 = (TextView) mainLayout.findViewById(R.id.tts_timeout_value3);
		timeoutView90 = (TextView) mainLayout.findViewById(R.id.tts_timeout_value4);
		timeoutViewForever = (TextView) mainLayout.findViewById(R.id.tts_timeout_value5);
		titleView.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
		timeoutView15.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
		timeoutView30.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
		timeoutView60.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
		timeoutView90.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
		timeoutViewForever.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
		
		timeoutView15.setOnClickListener(clickListener);
		timeoutView30.setOnClickListener(clickListener);
		timeoutView60.setOnClickListener(clickListener);
		timeoutView90.setOnClickListener(clickListener);
		timeoutViewForever.setOnClickListener(clickListener);
		addButtom(mainLayout);
	}

	public void init(int timeout)
	{
		this.timeout = timeout;
	}

	public void setListener(ListenerTTSTimeout listener)
	{
		timeoutListener = listener;
	}

}
