/*
 * Builds the text-to-speech control panel for the reader. It holds a speed slider, a sleep-timer
 * readout, two rows of selectable entries (voices and qualities), an exit button and an optional
 * ting entry. Callers supply data through init, showRelationTing or hideRelationTing and
 * setListener before build, because build reads speed, supplierFlag, relationTing and the id/name
 * arrays when it creates the views. User actions go to ListenerTTSWindow, and a voice pick is
 * checked with canChangeVoice before it takes effect. The red highlight is tracked by voiceIndex
 * and qualityIndex, which updateCheckedVoice shares with setTTSCheckText and onVoiceSelected.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.tools.DeviceFlags;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSWindow;

public class WindowReadTTS extends WindowBase
{
	private RelativeLayout tingView;
	private LinearLayout qualityLayout;
	private LinearLayout voiceLayout;
	private ImageView timeoutIcon;
	private TextView timeoutText;
	private TextView supplierText;

	private Line_SeekBar speedSeekBar;

	private ListenerTTSWindow ttsListener;
	private String[] voiceNames;
	private String[] voiceIds;
	private String[] qualityIds;
	private String[] qualityNames;
	private View exitView;

	/**
	 * Sleep-timer length in minutes; zero or less is shown as "00:00".
	 */
	private int timeoutMinutes;
	private int speed;
	/**
	 * Child position of the entry currently painted red, as returned by highlightVoice (so already
	 * clamped).
	 */
	private int voiceIndex;
	/**
	 * Row holding the red entry: 0 means voiceLayout, anything else qualityLayout;
	 * updateCheckedVoice uses it to un-highlight the old entry.
	 */
	private int qualityIndex;
	/**
	 * Row of the latest selection: 0 for the voice row, 1 for the quality row.
	 */
	private int ttsType;
	/**
	 * When false at build time, tingView is hidden; toggling it after build does not change the
	 * view.
	 */
	private boolean relationTing;
	/**
	 * A value of 1 makes build show and color the supplier label; other values leave it as the
	 * layout defines it.
	 */
	private int supplierFlag;

	/**
	 * One listener serves exit, both timeout views and tingView, telling them apart by reference
	 * identity.
	 */
	private View.OnClickListener mainClickListener = new View.OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			if (v == exitView)
			{
				if (ttsListener != null)
				{
					ttsListener.onExit();
				}
			} else if (v == timeoutIcon || v == timeoutText)
			{
				if (ttsListener != null)
				{
					ttsListener.onShowTimeout();
					// The timing analytics event fires only when a listener is present to open the
					// timeout picker.
					BEvent.event("TTS_timing");
				}
			} else if (v == tingView)
			{
				if (ttsListener != null)
				{
					ttsListener.onClickTing();
				}
			}
			// Click tracking runs for every click, including those dropped because no listener is
			// set.
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	private View.OnClickListener qualityClickListener = new View.OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			onVoiceSelected(v, false);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	private View.OnClickListener voiceClickListener = new View.OnClickListener()
	{
		@Override
		@SensorsDataInstrumented
		public void onClick(View v)
		{
			onVoiceSelected(v, true);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Only onSeek forwards the new progress as the speed; intermediate adjust callbacks are
	 * ignored.
	 */
	private ListenerSeek seekListener = new ListenerSeek()
	{
		@Override
		public void onSeek(View v, int progress, int offset)
		{
			if (ttsListener != null)
			{
				ttsListener.onChangeSpeed(progress);
			}
		}

		@Override
		public void adjust(View v, int progress, int offset)
		{

		}
	};

	public WindowReadTTS(Context context)
	{
		super(context);
	}

	public WindowReadTTS(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WindowReadTTS(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Linear search for id in ids. A null id or array, or no match, yields 0, so the first entry
	 * ends up highlighted; e.g. "b" in {"a","b"} gives 1, "z" gives 0.
	 */
	private int indexOfVoice(String id, String[] ids)
	{
		int size = id != null && ids != null ? ids.length : 0;
		for (int i = 0; i < size; i++)
		{
			if (ids[i].equals(id))
			{
				return i;
			}
		}
		return 0;
	}

	public void hideRelationTing()
	{
		relationTing = false;
	}

	@Override
	protected void addBottomBackground()
	{
	}

	public void showRelationTing()
	{
		relationTing = true;
	}

	private void setupVoiceViews()
	{
		// Row type 0 sends entries to voiceLayout and 1 to qualityLayout, matching the type codes
		// passed to canChangeVoice.
		addVoiceViews(voiceIds, voiceNames, 0);
		addVoiceViews(qualityIds, qualityNames, 1);
	}

	/**
	 * Inflates one entry per id and tags it with its position, id and name, which onVoiceSelected
	 * reads back on click. names must be at least as long as ids, since names[i] is read for each
	 * id.
	 */
	private boolean addVoiceViews(String[] ids, String[] names, int type)
	{
		if (ids != null && names != null)
		{
			for (int i = 0; i < ids.length; i++)
			{
				ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.tts_block_voices, null);
				TextView voice = (TextView) view.findViewById(R.id.tts_voice);
				view.setTag(R.id.tts_voice_index_key, i);
				view.setTag(R.id.tts_voice_ids_key, ids[i]);
				view.setTag(R.id.tts_voice_name_key, names[i]);
				voice.setText(names[i]);
				voice.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
				if (type == 0)
				{
					view.setOnClickListener(voiceClickListener);
					voiceLayout.addView(view);
				} else
				{
					view.setOnClickListener(qualityClickListener);
					qualityLayout.addView(view);
				}
			}
		}
		return false;
	}

	/**
	 * Reads the tags set by addVoiceViews and asks canChangeVoice with 0 for the voice row or 1
	 * for the quality row. Only on approval does it record ttsType, notify onChangeVoice and move
	 * the highlight; a refusal leaves everything unchanged.
	 */
	private void onVoiceSelected(View v, boolean voice)
	{
		if (ttsListener != null)
		{
			int index = (Integer) v.getTag(R.id.tts_voice_index_key);
			String id = (String) v.getTag(R.id.tts_voice_ids_key);
			String name = (String) v.getTag(R.id.tts_voice_name_key);
			boolean result = true;
			if (voice)
			{
				if (ttsListener != null)
				{
					result = ttsListener.canChangeVoice(0, id);
				}
			} else
			{
				if (ttsListener != null)
				{
					result = ttsListener.canChangeVoice(1, id);
				}
			}
			if (result)
			{
				// ttsType must be set before updateCheckedVoice, which picks the row to highlight
				// from it.
				ttsType = voice ? 0 : 1;
				ttsListener.onChangeVoice(ttsType, id, name);
				updateCheckedVoice(index);
			}
		}
	}

	@Override
	public void build(int orientation)
	{
		super.build(orientation);
		enableAnimation();
		// Views are looked up before setupVoiceViews and updateTimeoutView run, because both write
		// into voiceLayout, qualityLayout and the timeout views.
		ViewGroup mainLayout = (ViewGroup) mInflater.inflate(R.layout.pop_read_tts, null);
		// Only a left padding is applied, taken from the first value of DeviceFlags.getPaddings().
		mainLayout.setPadding(DeviceFlags.getPaddings()[0], 0, 0, 0);
		mainLayout.setBackgroundResource(ReadMenuAdapter.getTTSWindowBgRes());
		tingView = (RelativeLayout) mainLayout.findViewById(R.id.tts_text_ting_view);
		voiceLayout = (LinearLayout) mainLayout.findViewById(R.id.tts_voices);
		qualityLayout = (LinearLayout) mainLayout.findViewById(R.id.tts_voices_quality);
		timeoutIcon = (ImageView) mainLayout.findViewById(R.id.tts_timeout);
		speedSeekBar = (Line_SeekBar) mainLayout.findViewById(R.id.tts_speed);
		exitView = mainLayout.findViewById(R.id.tts_exit);

		if(supplierFlag == 1) {
			supplierText = (TextView) mainLayout.findViewById(R.id.supplier);
			supplierText.setVisibility(VISIBLE);
			supplierText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
		}
		timeoutText = (TextView) mainLayout.findViewById(R.id.tts_timeout_str);
		timeoutText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
		// End labels for the speed bar; their aliquot values are set to -1 and 1 below.
		Aliquot slow = new Aliquot("慢", 0, 1);
		Aliquot fast = new Aliquot("快", 0, 0);
		slow.mAliquotValue = -1;
		fast.mAliquotValue = 1;
		// The slider starts at the speed stored by init.
		speedSeekBar.init(100, 1, speed, slow, fast, false);
		setupVoiceViews();
		updateTimeoutView();
		addButtom(mainLayout);
		if (!relationTing)
		{
			tingView.setVisibility(View.GONE);
		}
		tingView.setOnClickListener(mainClickListener);
		timeoutText.setOnClickListener(mainClickListener);
		timeoutIcon.setOnClickListener(mainClickListener);
		speedSeekBar.setListenerSeek(seekListener);
		exitView.setOnClickListener(mainClickListener);
		speedSeekBar.setThumb(ReadMenuAdapter.getReadMenuSeekBarThumbDrawable());
		speedSeekBar.setBarDrawables(ReadMenuAdapter.getReadMenuBgDrawable(), ReadMenuAdapter.getReadMenuSeekBarProgressDrawable());
		speedSeekBar.setAliquotColor(ReadMenuAdapter.getReadMenuTextColor());
	}

	/**
	 * Stores the values build consumes, so it must be called before build to take effect.
	 */
	public void init(int speed, int timeoutMinutes, String[] ids, String[] names, String[] qualityIds, String[] qualityNames, int supplierFlag)
	{
		this.speed = speed;
		this.timeoutMinutes = timeoutMinutes;
		this.voiceIds = ids;
		this.qualityIds = qualityIds;
		this.voiceNames = names;
		this.qualityNames = qualityNames;
		this.supplierFlag = supplierFlag;
	}

	public void setListener(ListenerTTSWindow listener)
	{
		ttsListener = listener;
	}

	/**
	 * For type 0, id is looked up among voice ids; otherwise qualityId is looked up among quality
	 * ids. ttsType is set first so updateCheckedVoice paints the matching row.
	 */
	public void setTTSCheckText(int type, String id, String qualityId)
	{
		ttsType = type;
		if (type == 0)
		{
			updateCheckedVoice(indexOfVoice(id, voiceIds));
		} else
		{
			updateCheckedVoice(indexOfVoice(qualityId, qualityIds));
		}
	}

	/**
	 * Stores and displays the new length; the analytics event is sent only for positive values, so
	 * 0 or -1 is not logged. It touches timeoutText directly, so build must have run.
	 */
	public void setTTSTimeout(int time)
	{
		timeoutMinutes = time;
		updateTimeoutView();
		if (time > 0)
		{
			ArrayMap<String, String> map = new ArrayMap<String, String>();
			map.put("set", String.valueOf(time));
			BEvent.event("TTS_timing_select", map);
		}
	}

	@SuppressLint("SetTextI18n")
	private void updateTimeoutView()
	{
		// A value of 30 shows "30:00" with the reader clock icon; zero or negative shows "00:00"
		// with the default selector icon.
		if (timeoutMinutes <= 0)
		{
			timeoutText.setText("00:00");
			timeoutText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
			timeoutIcon.setImageResource(R.drawable.img_clock_selector);
		} else
		{
			timeoutText.setText(timeoutMinutes + ":00");
			timeoutText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
			timeoutIcon.setImageResource(ReadMenuAdapter.getReadMenuTTSClockRes());
		}
	}

	/**
	 * Restores the previous entry to the normal color, then paints the new one red and records its
	 * position and row. Example: voice 2 was red and quality 1 is chosen; voice-row child 2 turns
	 * normal, quality-row child 1 turns red, and voiceIndex and qualityIndex both become 1.
	 */
	private void updateCheckedVoice(int index)
	{
		int normal = ReadMenuAdapter.getReadMenuTextColor();
		int red = ReadMenuAdapter.getReadMenuTextRedColor();
		ViewGroup layout = qualityIndex == 0 ? voiceLayout : qualityLayout;
		highlightVoice(layout, voiceIndex, normal);
		layout = (ttsType == 0) ? voiceLayout : qualityLayout;
		voiceIndex = highlightVoice(layout, index, red);
		qualityIndex = ttsType;
	}

	/**
	 * An index past the end falls back to 0; on an empty layout nothing is colored and 0 is
	 * returned; a null layout returns the index unchanged.
	 */
	private int highlightVoice(ViewGroup layout, int index, int color)
	{
		if (layout != null && index >= layout.getChildCount())
		{
			index = 0;
		}
		if (layout != null && index < layout.getChildCount())
		{
			View view = layout.getChildAt(index);
			TextView textView = (TextView) view.findViewById(R.id.tts_voice);
			textView.setTextColor(color);
		}
		return index;
	}
}
