/*
 * Lets the user arrange light-show patterns for a device by dragging them between a row of three
 * slots (low, mid, high) and a grid of nine pattern cells, and passes the new arrangement to the
 * device's light-show controller after each change. When the view is created, the device's pattern
 * sequence is split into two-character codes and stored in selectPositions under the slot keys
 * "0", "1" and "2". Those map entries then drive the slot images, the grid cell backgrounds and
 * the command string. Touch listeners start a drag and record its source in longClickPosition and
 * currentStartDragId. The drag listeners read those fields on drop, update selectPositions and the
 * view tags, redraw both rows and call sendCmdToChangeLightshow. Dismissing the dialog notifies
 * the registered DialogListener.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.model.LightshowDragData;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.log.Logger;
import com.quavorio.sdk.DeviceMgr;
import com.quavorio.sdk.device.HmDevice;
import com.quavorio.sdk.message.LightShowSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, but only the close button registers it, so every click dismisses
 * the dialog.
 */
public class LightshowCustomizeDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "LightshowCustomizeDialogFragment";
    /**
     * If this is still null when the view is created, getImgDrawable returns null and all three
     * slots start as "00".
     */
    private HmDevice mainDevice;

    public void setMainDevice(HmDevice mainDevice) {
        this.mainDevice = mainDevice;
    }

    /**
     * Runs on every dismissal, from the close button or from a back press (the dialog stays
     * cancelable), so onConfirm is the one signal that editing ended; the pattern has already been
     * sent after each drop.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onConfirm();
        }
    }

    /**
     * Index i here is the slot whose code is stored under key String.valueOf(i): low 0, mid 1,
     * high 2. refreshPositions and refreshTopGrid rely on this order.
     */
    private List<ImageView> topImageViews = new ArrayList<>();
    private List<ImageView> bottomImageViews = new ArrayList<>();
    private Vibrator vib;// 震动马达的对象
    private DialogListener mListener;

    /**
     * Widens the window to the full screen width, with content height, each time the fragment
     * starts.
     */
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ScreenUtil.getScreenWidth(getActivity());
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lightshow_customize, container, false);

        // getDialog() is dereferenced without a check, so the fragment must be shown as a dialog.
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        // Touches outside the dialog do not close it, but back still cancels it, which leads to
        // onDismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // Order matters: initView fills both view lists and initImagesArray fills the
        // code-to-drawable table. Only then can refreshPositions tag the slots and the two refresh
        // methods draw them.
        initView(v);
        vib = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        initImagesArray();
        refreshPositions();
        refreshTopGrid();
        refreshBottomGrid();
        return v;
    }

    private ImageView image_1, image_2, image_3, image_4, image_5, image_6, image_7, image_8, image_9;
    private ImageView image_low, image_mid, image_high;

    private void initView(View view) {

        view.findViewById(R.id.close).setOnClickListener(this);

        image_low = view.findViewById(R.id.image_low);
        image_mid = view.findViewById(R.id.image_mid);
        image_high = view.findViewById(R.id.image_high);
        Logger.d(TAG, "R.id.image_low = " + R.id.image_low);
        Logger.d(TAG, "R.id.image_mid = " + R.id.image_mid);
        Logger.d(TAG, "R.id.image_high = " + R.id.image_high);
        topImageViews.add(image_low);
        topImageViews.add(image_mid);
        topImageViews.add(image_high);

        image_1 = view.findViewById(R.id.image_1);
        image_2 = view.findViewById(R.id.image_2);
        image_3 = view.findViewById(R.id.image_3);
        image_4 = view.findViewById(R.id.image_4);
        image_5 = view.findViewById(R.id.image_5);
        image_6 = view.findViewById(R.id.image_6);
        image_7 = view.findViewById(R.id.image_7);
        image_8 = view.findViewById(R.id.image_8);
        image_9 = view.findViewById(R.id.image_9);

        bottomImageViews.add(image_1);
        bottomImageViews.add(image_2);
        bottomImageViews.add(image_3);
        bottomImageViews.add(image_4);
        bottomImageViews.add(image_5);
        bottomImageViews.add(image_6);
        bottomImageViews.add(image_7);
        bottomImageViews.add(image_8);
        bottomImageViews.add(image_9);

        // These start a drag on the first touch event they receive rather than waiting for a long
        // press.
        image_1.setOnTouchListener(onLongClickListenerBottom);
        image_2.setOnTouchListener(onLongClickListenerBottom);
        image_3.setOnTouchListener(onLongClickListenerBottom);
        image_4.setOnTouchListener(onLongClickListenerBottom);
        image_5.setOnTouchListener(onLongClickListenerBottom);
        image_6.setOnTouchListener(onLongClickListenerBottom);
        image_7.setOnTouchListener(onLongClickListenerBottom);
        image_8.setOnTouchListener(onLongClickListenerBottom);
        image_9.setOnTouchListener(onLongClickListenerBottom);

        image_mid.setOnTouchListener(onLongClickListenerTop);
        image_high.setOnTouchListener(onLongClickListenerTop);
        // image_low gets no touch listener, so it cannot be dragged

        image_1.setOnDragListener(onDragListenerBottom);
        image_2.setOnDragListener(onDragListenerBottom);
        image_3.setOnDragListener(onDragListenerBottom);
        image_4.setOnDragListener(onDragListenerBottom);
        image_5.setOnDragListener(onDragListenerBottom);
        image_6.setOnDragListener(onDragListenerBottom);
        image_7.setOnDragListener(onDragListenerBottom);
        image_8.setOnDragListener(onDragListenerBottom);
        image_9.setOnDragListener(onDragListenerBottom);

        // All three slots accept drops, including image_low, so it can receive items even though
        // it cannot start a drag.
        image_low.setOnDragListener(onDragListenerTop);
        image_mid.setOnDragListener(onDragListenerTop);
        image_high.setOnDragListener(onDragListenerTop);

    }

    /**
     * Lookup table: a slot code n from 1 to 9 is drawn with images[n - 1]; refreshTopGrid leaves
     * any other code blank.
     */
    private int[] images = new int[9];

    private void initImagesArray() {
        images[0] = R.drawable.customize_1;
        images[1] = R.drawable.customize_2;
        images[2] = R.drawable.customize_3;
        images[3] = R.drawable.customize_9;
        images[4] = R.drawable.customize_4;
        images[5] = R.drawable.customize_6;
        images[6] = R.drawable.cusomize_7;
        images[7] = R.drawable.customize_5;
        images[8] = R.drawable.customize_8;
    }

    /**
     * Values are two-character pattern codes: "00" means none from the device, and "-1" marks a
     * slot emptied by dragging it back to the grid. All three keys exist after refreshPositions,
     * and drops only overwrite them.
     */
    private Map<String, String> selectPositions = new HashMap<>();

    /**
     * Counts slots marked "-1" (slots holding "00" are not counted) and allows a removal only
     * while at most one slot is already empty. Example: values "-1", "04", "07" give a count of 1,
     * so a removal still leaves one slot filled. Values "-1", "-1", "07" give 2 and block it.
     */
    private boolean canTopDrag(){
        int hasNone = 0;
        for(String temp : selectPositions.values()){
            if("-1".equals(temp)){
                hasNone++;
            }
        }
        if(hasNone <= 1){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Splits the device's pattern sequence into consecutive two-character codes, so "010407"
     * becomes ["01", "04", "07"], and a trailing odd character is dropped. Returns null when no
     * device, settings or pattern is available.
     */
    private List<String> getImgDrawable(){
        if(mainDevice == null) {
            return null;
        }
        LightShowSettings lightShowSettings = mainDevice.getLightShowSettings();
        if(lightShowSettings == null){
            return null;
        }
        String pattern = lightShowSettings.getPatternSequence();
        if(TextUtils.isEmpty(pattern)){
            return null;
        }
        List<String> patternList = new ArrayList<>();
        while(pattern.length()>=2){
            patternList.add(pattern.substring(0,2));
            pattern = pattern.substring(2);
        }
        return patternList;
    }
    private void refreshPositions() {
        selectPositions.clear();
        List<String> imgsDrawable = getImgDrawable();
        // selectPositions -- key is the position index of the view, value is the pattern code
        // image_low selectPositions key=0 , image_high selectPositions  key=2 , image_medium selectPositions  key=1
        // 00 is none , so selectPositions init with 00
        selectPositions.put("0", "00");
        selectPositions.put("1", "00");
        selectPositions.put("2", "00");
        // The device sequence is read in low, high, mid order, so the second code goes to key "2"
        // and the third to key "1"; sendCmdToChangeLightshow writes the codes back in the same
        // order. Codes beyond the third are ignored.
        if(imgsDrawable != null){
            if(imgsDrawable.size() > 0){
                selectPositions.put("0", imgsDrawable.get(0));
            }
            if(imgsDrawable.size() > 1){
                selectPositions.put("2", imgsDrawable.get(1));
            }
            if(imgsDrawable.size() > 2){
                selectPositions.put("1", imgsDrawable.get(2));
            }

        }
        // The slot tags mirror the map, so the drag code can read a slot's code from the view
        // itself.
        for(int i = 0 ; i<topImageViews.size();i++){
            ImageView iv = topImageViews.get(i);
            String index = selectPositions.get(String.valueOf(i));
            if(!TextUtils.isEmpty(index)){
                iv.setTag(index);
            }
        }
    }

    /**
     * For each slot, parses its code. "03" parses to 3 and shows images[2] fully opaque, while
     * "00", "-1" or an unparseable code (left at 0) clears the image and dims the slot to 0.3
     * alpha.
     */
    private void refreshTopGrid() {
        for(int k = 0 ; k<topImageViews.size();k++){
            ImageView iv = topImageViews.get(k);
            String selectedIndex = selectPositions.get(String.valueOf(k));
            if(!TextUtils.isEmpty(selectedIndex)){
                int position = 0;
                try{
                    position = Integer.parseInt(selectedIndex);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                if(position > 0 && position-1 <= images.length - 1 && position-1 >= 0){
                    iv.setImageResource(images[position-1]);
                    iv.setAlpha(1.0f);
                }else{
                    iv.setImageResource(0);
                    iv.setAlpha(0.3f);
                }
            }
        }
    }

    /**
     * A grid cell counts as selected when its tag matches a code held by any slot. Selected cells
     * get customize_bg and the rest get customize_bg_hl, so after a drop the cell whose code left
     * the slots switches back.
     */
    private void refreshBottomGrid() {
        if(bottomImageViews != null && !bottomImageViews.isEmpty()){
            for(int k = 0 ; k<bottomImageViews.size();k++){
                ImageView iv = bottomImageViews.get(k);
                if(images != null && k < images.length){
                    iv.setBackgroundResource(images[k]);
                }
                if(isViewSelectd(iv)){
                    iv.setBackgroundResource(R.drawable.customize_bg);
                }else{
                    iv.setBackgroundResource(R.drawable.customize_bg_hl);
                }
            }
        }
    }

    /**
     * Compares String.valueOf of the tag, so an untagged view compares as "null".
     */
    private boolean isViewSelectd(View view){
        return selectPositions.containsValue(String.valueOf(view.getTag()));
    }

    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    public interface DialogListener {
        void onConfirm();
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    /**
     * Set by the touch listener that starts a drag and read by the drop handlers to learn the
     * source row. It is reset to 0 after a handled drop, so a later drop without a fresh drag
     * start changes nothing.
     */
    private int longClickPosition = 0;
    private static final int LONG_CLICK_FROM_TOP = 1;
    private static final int LONG_CLICK_FROM_BOTTOM = 2;

    /**
     * Id of the top slot that began the current drag. Only top drags set it, and the drop handlers
     * use it to write back into the source slot.
     */
    private int currentStartDragId = -1;

    /**
     * Together these place the shadow's touch point at five sixths of its width and height; with
     * integer math a 120-pixel view gives 120 * 5 / 6 = 100.
     */
    private int factor1 = 5;
    private int factor2 = 6;
    View.OnTouchListener onLongClickListenerTop = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A "-1" slot was emptied by a drop onto the grid; the touch is consumed without
            // starting a drag, so an empty slot cannot be moved.
            if ("-1".equals(v.getTag())){
                Logger.e(TAG, " Top v.getTag() = " + v.getTag() + " has move to down");
                return true;
            }
            Logger.d(TAG, " Top v.getTag() = " + v.getTag());
            longClickPosition = LONG_CLICK_FROM_TOP;
            final ImageView iv = (ImageView) v;

            // The local state carries the slot's drawable and code to whichever listener receives
            // the drop.
            LightshowDragData state = new LightshowDragData();
            state.setDrawable(iv.getDrawable());
            state.setTag(String.valueOf(iv.getTag()));
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(iv) {
                @Override
                public void onDrawShadow(Canvas canvas) {
                    View shadowView = getView();
                    if (shadowView == null) {
                        return;
                    }
                    ImageView image = (ImageView) shadowView;
                    image.setImageDrawable(iv.getDrawable());
                    image.draw(canvas);
                }
                @Override
                public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                    super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                    final View view = getView();
                    outShadowTouchPoint.set(view.getWidth() * factor1 / factor2, view.getHeight() * factor1 / factor2);
                }
            };
            currentStartDragId = v.getId();
            Logger.d(TAG, "currentStartDragId = " + currentStartDragId);
            // No clip data is passed, so receivers read everything from getLocalState(). Returning
            // false leaves the touch unconsumed.
            ViewCompat.startDragAndDrop(v, null, myShadow, state, 0);
            return false;
        }
    };
    View.OnTouchListener onLongClickListenerBottom = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A cell whose code already sits in a slot cannot be dragged up again, so a drag from
            // the grid cannot put that code into a second slot.
            if (isViewSelectd(v)){
                Logger.e(TAG, " Bottom v.getTag() = " + v.getTag() + " has move to up");
                return true;
            }
            Logger.d(TAG, " Bottom v.getTag() = " + v.getTag());
            // currentStartDragId is not updated here and keeps the id from the last top drag; the
            // top drop branch for grid drags does not read it.
            longClickPosition = LONG_CLICK_FROM_BOTTOM;

            final ImageView iv = (ImageView) v;

            LightshowDragData state = new LightshowDragData();
            state.setDrawable(iv.getDrawable());
            state.setTag(String.valueOf(iv.getTag()));

            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(iv) {
                @Override
                public void onDrawShadow(Canvas canvas) {
                    View shadowView = getView();
                    if (shadowView == null) {
                        return;
                    }
                    ImageView image = (ImageView) shadowView;
                    image.setImageDrawable(iv.getDrawable());
                    image.draw(canvas);
                }

                @Override
                public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                    super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                    final View view = getView();
                    outShadowTouchPoint.set(view.getWidth() * factor1 / factor2, view.getHeight() * factor1 / factor2);
                }
            };

            ViewCompat.startDragAndDrop(v, null, myShadow, state, 0);
            return false;
        }
    };
    // 移动到顶部数据处理
    View.OnDragListener onDragListenerTop = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Returning true for every event, including the drag start, is what lets Android
            // deliver the later ACTION_DROP to this view.
            if (event.getAction() == DragEvent.ACTION_DROP) {
                Logger.d(TAG, " Top onDrag event.getAction() = ACTION_DROP");
                // Drop from the grid: the target slot takes the dragged code, and its old code
                // leaves the map, which frees that grid cell again.
                if (longClickPosition == LONG_CLICK_FROM_BOTTOM) {
                    LightshowDragData state = (LightshowDragData) event.getLocalState();
                    if (state == null) {
                        return true;
                    }
                    ImageView iv = (ImageView) v;
                    iv.setImageDrawable(state.getDrawable());
                    iv.setTag(state.getTag());
                    // 更新集合里对应的值
                    if(v.getId() == R.id.image_low){
                        selectPositions.put("0", state.getTag());
                    }else if (v.getId() == R.id.image_mid){
                        selectPositions.put("1", state.getTag());
                    }else if (v.getId() == R.id.image_high){
                        selectPositions.put("2", state.getTag());
                    }

                    refreshTopGrid();
                    refreshBottomGrid();
                    sendCmdToChangeLightshow();
                } else if (longClickPosition == LONG_CLICK_FROM_TOP) {
                    LightshowDragData state = (LightshowDragData) event.getLocalState();
                    if (state == null) {
                        return true;
                    }
                    ImageView iv = (ImageView) v;
                    Drawable swapDrawable = iv.getDrawable();
                    // Read before the overwrite below, so the source slot can take the target's
                    // former code and image.
                    String temp = (String) iv.getTag();
                    Logger.e(TAG, "dut crash state.getTag() = " + state.getTag() + " , swapTag = " + temp);
                    iv.setImageDrawable(state.getDrawable());
                    iv.setTag(state.getTag());

                    // 更新集合里对应的值
                    if(v.getId() == R.id.image_low){
                        selectPositions.put("0", state.getTag());
                    }else if (v.getId() == R.id.image_mid){
                        selectPositions.put("1", state.getTag());
                    }else if (v.getId() == R.id.image_high){
                        selectPositions.put("2", state.getTag());
                    }

                    if(currentStartDragId == R.id.image_low){
                        selectPositions.put("0", temp);
                        image_low.setTag(temp);
                        image_low.setImageDrawable(swapDrawable);
                    }else if (currentStartDragId == R.id.image_mid){
                        selectPositions.put("1", temp);
                        image_mid.setTag(temp);
                        image_mid.setImageDrawable(swapDrawable);
                    }else if (currentStartDragId == R.id.image_high){
                        selectPositions.put("2", temp);
                        image_high.setTag(temp);
                        image_high.setImageDrawable(swapDrawable);
                    }else{
                        Logger.e(TAG, "onDrag event.getAction() = ACTION_DROP currentStartDragId = " + currentStartDragId);
                    }

                    // refreshTopGrid redraws the slots from their codes, so for codes 1 to 9 the
                    // drawables swapped above are replaced by the table lookup.
                    refreshTopGrid();
                    refreshBottomGrid();
                    sendCmdToChangeLightshow();
                }
                longClickPosition = 0;
            }

            return true;
        }
    };
    // 移动到底部数据处理
    View.OnDragListener onDragListenerBottom = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (event.getAction() == DragEvent.ACTION_DROP) {
                Logger.d(TAG, " Bottom onDrag event.getAction() = ACTION_DROP");
                // Only drags that started in a slot are handled here; a grid-to-grid drop only
                // resets longClickPosition.
                if (longClickPosition == LONG_CLICK_FROM_TOP) {
                    LightshowDragData state = (LightshowDragData) event.getLocalState();
                    if (state == null) {
                        return true;
                    }
                    // The drop counts only when made onto the grid cell holding the same code as
                    // the dragged slot; drops on any other cell are logged and ignored.
                    if (!state.getTag().equals(String.valueOf(v.getTag()))) {
                        Logger.d(TAG, "onDrag event.getAction() = ACTION_DROP state.getTag() = " + state.getTag() + " , String.valueOf(v.getTag()) = " + v.getTag());
                    }else{
                        if(canTopDrag()){ // 需要至少留一个顶部的值
                            ImageView iv = (ImageView) v;
                            iv.setImageDrawable(state.getDrawable());
                            iv.setTag(state.getTag());
                            Logger.d(TAG, "onDrag event.getAction() = ACTION_DROP currentStartDragId = " + currentStartDragId);
                            if(currentStartDragId == R.id.image_low){
                                // Marks the source slot "-1" rather than "00", so canTopDrag
                                // counts it and its touch listener refuses to drag it.
                                selectPositions.put("0", "-1");
                                image_low.setTag("-1");
                            }else if (currentStartDragId == R.id.image_mid){
                                selectPositions.put("1", "-1");
                                image_mid.setTag("-1");
                            }else if (currentStartDragId == R.id.image_high){
                                selectPositions.put("2", "-1");
                                image_high.setTag("-1");
                            }else{
                                Logger.e(TAG, "onDrag event.getAction() = ACTION_DROP currentStartDragId = " + currentStartDragId);
                            }
                            refreshTopGrid();
                            refreshBottomGrid();
                            sendCmdToChangeLightshow();
                        }else{
                            Logger.e(TAG, "Top only one left");
                            return true;
                        }
                    }

                }
                longClickPosition = 0;
            }

            return true;
        }
    };

    /**
     * Concatenates the three slot codes in low, high, mid order, matching how refreshPositions
     * read them. The low slot falls back to "01" when it holds "-1" or "00"; high and mid map "-1"
     * to "00" and pass "00" unchanged. Example: low "-1", mid "04", high "07" gives "010704". This
     * relies on all three keys being present, as refreshPositions ensures.
     */
    private void sendCmdToChangeLightshow(){
        StringBuffer cmd = new StringBuffer();
        String lowSelected = selectPositions.get("0");
        if(lowSelected.equals("-1") || lowSelected.equals("00")){
            cmd.append("01");
        }else{
            cmd.append(lowSelected);
        }
        String highSelected = selectPositions.get("2");
        if(!highSelected.equals("-1")){
            cmd.append(highSelected);
        }else{
            cmd.append("00");
        }
        String midSelected = selectPositions.get("1");
        if(!midSelected.equals("-1")){
            cmd.append(midSelected);
        }else{
            cmd.append("00");
        }
        Logger.d(TAG, "onDrag event.getAction() = ACTION_DROP cmd = " + cmd.toString());
        DeviceMgr.INSTANCE.getLightShowController(mainDevice).setPatternForNormal(mainDevice, "08", cmd.toString(), "00", null);
    }
}
