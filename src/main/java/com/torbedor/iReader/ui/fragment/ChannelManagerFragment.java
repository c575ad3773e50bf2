/*
 * Lets the user manage reading channels: their own channels sit in a draggable grid and the rest
 * in a second grid below, and a tap moves a channel between them with an animation. Lists come
 * from the ChannelManager singleton through two adapters; a move starts animateChannelMove and
 * animateContainerShift, and MoveAnimationListener then ApplyChannelChangesRunnable update the
 * adapters after the animation. isBusy blocks taps, edit toggles and closing while animating or
 * dragging. Closing reports the list and selection to the result listener and, if the adapter
 * reports a change, encodes and saves the lists through ChannelManager.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookLibrary.model.ChannelSaveData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.MoreChannelAdapter;
import com.torbedor.iReader.ui.adapter.MyChannelAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ChannelManagerPresenter;
import com.torbedor.iReader.ui.view.booklibrary.ChannelGridDimens;
import com.torbedor.iReader.ui.view.booklibrary.DraggableGridView;
import com.torbedor.iReader.ui.view.booklibrary.MoreChannelGridView;
import codec.ChannelListCodec;

import java.util.ArrayList;
import java.util.LinkedList;

public class ChannelManagerFragment extends BaseFragment<ChannelManagerPresenter> implements AdapterView.OnItemClickListener {
    /**
     * Argument keys read in onCreateView: the selected position in the original list, and the
     * original channel list that loadChannels compares with the current one.
     */
    public static final String KEY_CURR_SELECTED = "currSelected";
    public static final String KEY_ORIGINAL_CHANNELS = "original_channels";

    private ScrollView scrollView;
    private ViewGroup userChannelContainer;
    private ViewGroup moreChannelContainer;
    /**
     * Package-private so MoveAnimationListener and ApplyChannelChangesRunnable can reach the grid.
     */
    DraggableGridView myChannelGrid;
    private MoreChannelGridView moreChannelGrid;

    private ArrayList<Channel> myChannels;
    private ArrayList<Channel> moreChannels;
    private ArrayList<Channel> activityChannels;
    private String currentTabName;

    private ArrayList<Channel> originalChannels;
    /**
     * Package-private because ApplyChannelChangesRunnable moves items between these adapters after
     * each animation.
     */
    MyChannelAdapter myChannelAdapter;
    MoreChannelAdapter moreChannelAdapter;

    /**
     * Starts as the argument value and is remapped by loadChannels when the channel list differs
     * from the original.
     */
    private int selectedIndex;

    private TextView editButton;
    private TextView operationHintView;
    private View rootView;

    private ChannelResultListener resultListener;

    private boolean editingFlag;
    /**
     * Set true when a move or a container shift starts; while it is true, isBusy refuses input.
     */
    boolean animating;
    /**
     * Set by taps that move a channel and by drag start and end; saveChannels uses it to decide
     * whether ChannelManager.isDefaultChannels stays true.
     */
    private boolean channelChanged;

    private int lastIndex;

    /**
     * The tap, edit-toggle and close paths check this before doing anything.
     */
    private boolean isBusy() {
        return animating || myChannelGrid.isDragging();
    }

    private void loadChannels() {
        // The casts require each stored list to be an ArrayList.
        myChannels = (ArrayList<Channel>) ChannelManager.getInstance().getChannelMap().get("channel_my");
        moreChannels = (ArrayList<Channel>) ChannelManager.getInstance().getChannelMap().get("channel_more");
        activityChannels = (ArrayList<Channel>) ChannelManager.getInstance().getChannelMap().get("channel_activity");

        currentTabName = ChannelManager.getInstance().getCurrentTab();

        myChannelAdapter = new MyChannelAdapter(myChannels);
        moreChannelAdapter = new MoreChannelAdapter(moreChannels);
        myChannelGrid.setAdapter(myChannelAdapter);
        moreChannelGrid.setAdapter(moreChannelAdapter);

        // 自有频道列表已变化时，按原选中频道的 id 重新定位选中位置，找不到则为 0
        if (originalChannels != null && !originalChannels.equals(myChannels)) {
            // Marking the adapter changed makes saveChannels persist and the result listener
            // report a change even without user edits.
            myChannelAdapter.setChanged(true);

            // selectedIndex must be a valid position in originalChannels here. Example: original
            // [A, B, C] with index 1 gives B's id; if the current list is [C, B] the loop sets
            // index 1, and if B is gone the index stays 0.
            String currTab = originalChannels.get(selectedIndex).id;
            int size = myChannels == null ? 0 : myChannels.size();
            selectedIndex = 0;
            if (!TextUtils.isEmpty(currTab)) {
                for (int i = 0; i < size; i++) {
                    if (currTab.equals(myChannels.get(i).id)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }

        // Applied on every load, whether or not the index was remapped.
        myChannelAdapter.setSelectedIndex(selectedIndex);
        myChannelAdapter.notifyDataSetChanged();
    }

    /**
     * Handles a tap in the more grid: the tapped view flies from its window position to the slot
     * after the last my-channel item, while the more container shifts if the my grid gains a row.
     * The lists change only when the animation ends.
     */
    private void addChannelFromMore(AdapterView<?> parent, View view, int position) {
        if (isBusy()) {
            return;
        }
        channelChanged = true;
        Channel moreItem = (Channel) parent.getAdapter().getItem(position);
        // The moving view takes on my-grid styling: the editing icon follows the current edit mode
        // and the tag is hidden.
        view.findViewById(R.id.iv_editing).setVisibility(myChannelGrid.isEditMode() ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.iv_tag).setVisibility(View.INVISIBLE);
        int fromLoc[] = new int[2];
        int toLoc[] = new int[2];
        view.getLocationInWindow(fromLoc);
        locateNextSlot(myChannelGrid, toLoc);
        // computeOffset reads the grid counts before any item is added, which its row rule depends
        // on.
        animateChannelMove(moreChannelGrid, view, position, moreItem, fromLoc, toLoc, computeOffset(false), false);
        animateContainerShift(computeOffset(false), false);
    }

    /**
     * Reverse of addChannelFromMore for an editable my-channel item: the view is restyled as a
     * more item, hidden in the my grid, and flown to the slot after the last more item.
     */
    private void moveChannelToMore(AdapterView<?> parent, View view, int position) {
        if (isBusy()) {
            return;
        }
        channelChanged = true;
        Channel myItem = (Channel) parent.getAdapter().getItem(position);
        view.findViewById(R.id.iv_editing).setVisibility(View.INVISIBLE);
        TextView text = (TextView) view.findViewById(R.id.tv_channel);
        text.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        myChannelGrid.hideItem(position);
        myChannelGrid.invalidate();
        int fromLoc[] = new int[2];
        int toLoc[] = new int[2];
        view.getLocationInWindow(fromLoc);
        locateNextSlot(moreChannelGrid, toLoc);
        animateChannelMove(myChannelGrid, view, position, myItem, fromLoc, toLoc, computeOffset(true), true);
        animateContainerShift(computeOffset(true), true);
    }

    /**
     * Animates the tapped view to toLoc and slides the items after it in oldGrid one cell back,
     * all in one 400 ms set whose end listener applies the data change. toMy is true when the
     * channel leaves the my grid.
     */
    private void animateChannelMove(GridView oldGrid, View view, int position, Channel channel, int[] fromLoc,
                                    int[] toLoc, int offset, boolean toMy) {
        MoveAnimationListener listener = new MoveAnimationListener(this, toMy, position, channel);
        float oldX = view.getTranslationX();
        float oldY = view.getTranslationY();
        float deltaX = (toLoc[0] - fromLoc[0]);
        float deltaY = (toLoc[1] - fromLoc[1]);
        // The more container moves by offset at the same time, which shifts the target slot when
        // leaving the my grid and shifts the moving view itself when entering it, so deltaY is
        // corrected in the matching direction.
        deltaY = toMy ? deltaY + offset : deltaY - offset;

        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", oldX, deltaX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", oldY, deltaY);
        translationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (Build.VERSION.SDK_INT < 18 && (view.getY() > oldGrid.getHeight() - view.getHeight() || !toMy)) {
                    // Android 4.3以下需要每次移动时都刷新下
                    view.invalidate();
                    oldGrid.invalidate();
                }

            }
        });
        AnimatorSet moveSet = new AnimatorSet();
        moveSet.playTogether(translationX, translationY);

        AnimatorSet adjustItemSet = null;
        int[] loc = new int[2];
        // 被移走项之后的各项依次前移一格
        LinkedList<Animator> animatorList = new LinkedList<Animator>();
        // count is the number of items after position. Cells are laid out four per row using the
        // tapped cell's size plus spacing: with position 2 and 7 items, items 3 to 6 move to slots
        // 2 to 5, and item 5 (slot 4) goes to column 0, row 1, that is x 0 and y one cell height
        // plus vertical spacing.
        for (int i = 0, count = oldGrid.getCount() - 1 - position; i < count; i++) {
            int index = position + i + 1;
            View target = oldGrid.getChildAt(index);
            int preIndex = index - 1;
            loc[0] = (preIndex % 4) * (oldGrid.getChildAt(position).getWidth() + ChannelGridDimens.horizontalSpacing);
            loc[1] = (preIndex / 4) * (oldGrid.getChildAt(position).getHeight() + ChannelGridDimens.verticalSpacing);

            adjustItemSet = new AnimatorSet();
            // These animate the x and y properties to an absolute position inside the grid, not a
            // scale.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "x", new float[]{loc[0]});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "y", new float[]{loc[1]});
            adjustItemSet.playTogether(scaleX, scaleY);
            animatorList.add(adjustItemSet);
        }
        // 最后添加拖动的本体动画
        animatorList.add(moveSet);

        AnimatorSet totalSet = new AnimatorSet();
        // The listener sits on the combined set, so the data update runs once, after the longest
        // part ends.
        totalSet.addListener(listener);
        totalSet.playTogether(animatorList);
        // Set before start so isBusy refuses input from this point on.
        animating = true;
        totalSet.setInterpolator(new AccelerateDecelerateInterpolator());
        totalSet.setDuration(400).start();
    }


    public static ChannelManagerFragment newInstance() {
        ChannelManagerFragment instance = new ChannelManagerFragment();
        // The presenter is attached at creation, before any lifecycle call.
        instance.setPresenter(new ChannelManagerPresenter(instance));
        return instance;
    }

    public static ChannelManagerFragment newInstanceWithArguments(Bundle arguments) {
        ChannelManagerFragment fragment = newInstance();
        fragment.setArguments(arguments);
        return fragment;
    }


    private void bindListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Edit mode toggles only when idle, but the click is reported either way; the
                // grid's edit-mode listener then updates the labels.
                if (!isBusy()) {
                    boolean b = myChannelGrid.isEditMode();
                    BEvent.event(b ? "channel-done" : "channel-edit");
                    myChannelGrid.setEditMode(!b);
                }
                EventMapData mapdata = new EventMapData();
                mapdata.page_type = "all_channel";
                mapdata.cli_res_type = "edit";
                Util.clickEvent(mapdata);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        myChannelGrid.setOnEditModeChangeListener(new DraggableGridView.OnEditModeChangeListener() {

            @Override
            public void onEditModeChanged(boolean editMode) {
                updateEditState(editMode);
            }
        });

        myChannelGrid.setOnChannelDragListener(new DraggableGridView.OnChannelDragListener() {
            @Override
            public void onDragStateChanged(boolean startDrag) {
                // A drag start sets the flag and a drag end clears it, replacing any value set by
                // earlier taps.
                channelChanged = startDrag;
            }

            @Override
            public void onItemMoved(int pos) {
                // Reporting failures, such as a bad position, are swallowed so the move itself is
                // unaffected.
                try {
                    EventMapData mapdata = new EventMapData();
                    mapdata.page_type = "all_channel";
                    mapdata.cli_res_type = "move";
                    mapdata.cli_res_name = myChannelAdapter.getItem(pos).name;
                    Util.clickEvent(mapdata);
                } catch (Throwable e) {
                }
            }
        });
        myChannelGrid.setOnItemClickListener(this);
        moreChannelGrid.setOnItemClickListener(this);

        // Hardware layers for the container shift are used only from Jelly Bean (API 16) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hardwareLayerEnabled = true;
        }
    }

    private boolean hardwareLayerEnabled;

    /**
     * Slides the more container by offset over 400 ms, then turns the result into layout: 100 ms
     * after the end the container's topMargin becomes the user container's height and its
     * translation returns to 0. A zero offset does nothing. from is true for moves out of the my
     * grid, the only case that uses a hardware layer.
     */
    private void animateContainerShift(int offset, final boolean from) {
        if (offset != 0) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    if (hardwareLayerEnabled && from) {
                        moreChannelContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                    // Also set here, so the shift alone keeps isBusy true.
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (hardwareLayerEnabled && from) {
                        moreChannelContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                    }

                    getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // 动画结束后改用topMargin固定位置，并复位translationY
                            RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) moreChannelContainer.getLayoutParams();
                            frameParams.topMargin = userChannelContainer.getHeight();
                            moreChannelContainer.setLayoutParams(frameParams);
                            moreChannelContainer.setTranslationY(0);
                        }
                    }, 100);
                }
            };

            float currY = moreChannelContainer.getTranslationY();
            moreChannelContainer.animate().translationY(currY + offset).setDuration(400).setListener(listener).start();
        }
    }


    /**
     * Called through the grid's edit-mode listener; it switches the button label, hint text and
     * adapter editing flag, then redraws the items.
     */
    private void updateEditState(boolean isEditing) {
        editButton.setText(
                getResources().getString(isEditing ? R.string.channel_editing_finish : R.string.channel_editing));
        operationHintView.setText(
                getResources().getString(isEditing ? R.string.channel_drag_order : R.string.channel_change));
        myChannelAdapter.setEditing(isEditing);
        myChannelGrid.refreshItems();
    }

    /**
     * The listener gets the live myChannels list, the adapter's selected index and its changed
     * flag before the data is saved and the fragment finishes.
     */
    public void confirmAndClose() {
        if (!isBusy()) {
            if (resultListener != null) {
                resultListener.onChannelsSaved(myChannels, myChannelAdapter.getSelectedIndex(), myChannelAdapter.isChanged());
            }
            saveChannels();
            finish();
        }
        // 不让退出，动画还没走完
    }

    /**
     * 计算下一个单元格的位置，据此计算动画终点
     */
    public void locateNextSlot(GridView grid, int loc[]) {
        // An empty grid puts the first slot at the grid's own position.
        if (grid.getCount() == 0) {
            grid.getLocationInWindow(loc);
            return;
        }
        // If the last cell is not a laid-out child, loc keeps its incoming values.
        if (grid.getChildAt(grid.getCount() - 1) != null) {
            grid.getChildAt(grid.getCount() - 1).getLocationInWindow(loc);
        }
        // Four columns are assumed: a full last row means the next slot opens the next row, three
        // cells left and one row down; with 8 items the last is column 3, row 1, so the next is
        // column 0, row 2. Otherwise the next slot is one cell to the right.
        if (grid.getCount() % 4 == 0) {
            loc[0] -= 3 * ((grid.getChildAt(0).getWidth() + ChannelGridDimens.horizontalSpacing));
            loc[1] += (grid.getChildAt(0).getHeight() + ChannelGridDimens.verticalSpacing);
        } else {
            loc[0] += (grid.getChildAt(0).getWidth() + ChannelGridDimens.horizontalSpacing);
        }
    }

    /**
     * 计算移动时需要对自有、更多container的偏移量
     *
     * @param fromMy 是否在自有频道内操作
     */
    public int computeOffset(boolean fromMy) {
        // 自有频道移出后少一行，或移入后多一行时，更多频道容器需随之上下移动
        boolean range1 = fromMy && myChannelGrid.getCount() % 4 == 1;
        boolean range2 = !fromMy && myChannelGrid.getCount() % 4 == 0;
        // Removing from a my grid of 9 items (9 % 4 == 1) leaves 8, one row fewer, so the offset
        // is minus one my-cell height plus spacing; adding to a my grid of 8 (8 % 4 == 0) starts a
        // third row, so the offset is plus one more-cell height plus spacing. Any other count
        // gives 0.
        return (range1 || range2) ? (fromMy ? -(ChannelGridDimens.verticalSpacing + myChannelGrid.getChildAt(0).getHeight()) :
                ChannelGridDimens.verticalSpacing + moreChannelGrid.getChildAt(0).getHeight()) : 0;
    }

    /**
     * Persists only when the adapter reports a change. The my list is copied before encoding and
     * its ids are encoded separately; a null my list is encoded as null with no id list.
     */
    public void saveChannels() {

        if (myChannelAdapter.isChanged()) {
            ChannelSaveData data = new ChannelSaveData();

            if (myChannels == null) {
                data.myChannels = ChannelListCodec.encode(null, 0);
            } else {
                ArrayList<Channel> myList = new ArrayList<Channel>(myChannels);
                data.myChannels = ChannelListCodec.encode(myList, 0);

                ArrayList<String> temp = new ArrayList<String>();
                for (int i = 0; i < myList.size(); i++) {
                    temp.add(myList.get(i).id);
                }

                data.myChannelIds = ChannelListCodec.encodeIds(temp);
            }

            // Activity channels that are currently in the more list: a copy of activityChannels
            // filtered by retainAll, which compares with equals.
            ArrayList<Channel> list = activityChannels == null ? new ArrayList<Channel>() : new ArrayList<Channel>(activityChannels);
            list.retainAll(moreChannels);

            data.activityChannels = ChannelListCodec.encode(activityChannels, 2);
            data.moreActivityChannels = ChannelListCodec.encode(list, 2);
            data.moreChannels = ChannelListCodec.encode(moreChannels, 1);

            // Save time is in seconds since the epoch.
            data.saveTime = System.currentTimeMillis() / 1000;
            // The default flag can only be cleared here: it stays true only if channelChanged is
            // false at save time.
            if (ChannelManager.isDefaultChannels) {
                ChannelManager.isDefaultChannels = !channelChanged;
            }
            LOG.I("postChannelList", "saveChannels: " + data.myChannelIds);
            ChannelManager.getInstance().saveChannelData(data);
        }
    }


    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.channel_manager);
        mToolbar.setNavigationIcon(R.drawable.booklibrary_channel_manager_close_icon_selector);
    }

    /**
     * Receiver for the result that confirmAndClose hands over.
     */
    public interface ChannelResultListener {

        /**
         * 频道管理返回
         *
         * @param changed 结果
         */
        void onChannelsSaved(ArrayList<Channel> channels, int selectedIndex, boolean changed);
    }

    public void setResultListener(ChannelResultListener listener) {
        resultListener = listener;
    }

    /**
     * Always consumes back. While editing and idle it only leaves edit mode; otherwise it saves
     * and closes, which does nothing while busy, so a back press during an animation is ignored.
     */
    @Override
    public boolean onBackPress() {
        // 当前处于编辑频道状态
        if ((myChannelGrid != null) && myChannelGrid.isEditMode()) {
            if (!isBusy()) { // 当前处于非动画执行状态
                myChannelGrid.setEditMode(false);
                return true;
            }
        }
        // 保存修改内容，并退出
        confirmAndClose();
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read before loadChannels, which needs selectedIndex and originalChannels.
        Bundle args = getArguments();
        if (args != null) {
            selectedIndex = args.getInt(KEY_CURR_SELECTED, 0);
            originalChannels = args.getParcelableArrayList(KEY_ORIGINAL_CHANNELS);
        }
        rootView = inflater.inflate(R.layout.booklibrary_window_channel_manager, null, true);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_channel_manager);
        userChannelContainer = (ViewGroup) rootView.findViewById(R.id.rl_user_channel_grid);
        moreChannelContainer = (ViewGroup) rootView.findViewById(R.id.rl_more_channel_grid);
        editButton = (TextView) rootView.findViewById(R.id.tv_edit);
        operationHintView = (TextView) rootView.findViewById(R.id.tv_channel_operation);
        myChannelGrid = (DraggableGridView) rootView.findViewById(R.id.grid_my_channel);
        moreChannelGrid = (MoreChannelGridView) rootView.findViewById(R.id.grid_add_channel);
        myChannelGrid.setMotionEventSplittingEnabled(false);
        myChannelGrid.setMotionEventSplittingEnabled(false);
        // loadChannels needs the grids found above, and bindListeners relies on the adapters it
        // creates.
        loadChannels();
        bindListeners();
        // Posted so the user container's height is read after layout; animateContainerShift
        // repeats the same margin update after each shift.
        rootView.post(new Runnable() {

            @Override
            public void run() {
                // 此处动态调整更多频道列表实际距顶部的高度
                RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) moreChannelContainer.getLayoutParams();
                frameParams.topMargin = userChannelContainer.getHeight();
                moreChannelContainer.setLayoutParams(frameParams);
            }
        });

        return rootView;
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Quick repeat taps and taps while busy are only tracked, not handled.
        if (Util.inQuickClick(100) || isBusy()) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        switch (parent.getId()) {
            case R.id.grid_add_channel://下方更多频道
                addChannelFromMore(parent, view, position);
                try {
                    EventMapData mapdata = new EventMapData();
                    mapdata.page_type = "all_channel";
                    mapdata.cli_res_type = "freq";
                    mapdata.cli_res_name = moreChannelAdapter.getItem(position).name;
                    mapdata.block_type = "tab";
                    mapdata.block_name = "添加更多频道";
                    Util.clickEvent(mapdata);
                } catch (Throwable e) {
                }
                break;
            case R.id.grid_my_channel://上方自有频道
                // In edit mode an editable item moves down; any other tap selects that channel and
                // closes the screen.
                if (myChannelGrid.isEditMode() && myChannelAdapter.getItem(position).isEditable) {
                    moveChannelToMore(parent, view, position);//移动到下方更多频道
                } else {
                    try {
                        EventMapData mapdata = new EventMapData();
                        mapdata.page_type = "all_channel";
                        mapdata.cli_res_type = "freq";
                        mapdata.cli_res_name = myChannelAdapter.getItem(position).name;
                        mapdata.block_type = "tab";
                        mapdata.block_name = "切换频道";
                        Util.clickEvent(mapdata);
                    } catch (Throwable e) {

                    }
                    // The selection goes to the adapter first, since confirmAndClose reports the
                    // adapter's selected index.
                    myChannelAdapter.setSelectedIndex(position);
                    confirmAndClose();
                }
                break;
        }
        // Tracking runs after every handled tap, moves included.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public void onNavigationClick(View v) {
        confirmAndClose();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    public boolean isTranslucentStatus() {
        return true;
    }

    @Override
    public boolean needsetFitsSystemWindows() {
        return false;
    }

    @Override
    protected int onCreateAnimation(boolean enter) {
        return enter ? R.style.pushBottomInAnimation : R.anim.options_panel_exit;
    }
}
