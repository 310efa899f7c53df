/*
 * Shows media categories as groups and their media codes as children in an expandable list with a
 * checkbox on each. The checked state lives in mGroupChecked and mChildCheck, both indexed by
 * group position, with children indexed by position inside the group. Checkbox listeners keep
 * group and child marks consistent, and they refresh the two media-count buttons on
 * DetailSearchActivity. getSelectedChild and getCheckedCount read the same state back.
 * initChildCheck preloads checks from a list of media codes. The listeners ignore all changes
 * while the activity's checkAllSelect box is checked, so state then stays as it was.
 */
package com.rennemex.sm3_mobile;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailSearchMediaListAdapter extends BaseExpandableListAdapter {

    private Context mContext = null;
    private ArrayList<String> mCategoryList = null;
    /**
     * Maps each category name in mCategoryList to its media codes; every category must have an
     * entry or the constructor and the view methods throw.
     */
    private HashMap<String, ArrayList<String>> mMediaList = null;

    // 그룹 체크여부
    public boolean[] mGroupChecked;
    // 차일드 체크여부(그룹 구분여부)
    public SparseArray<ArrayList<Boolean>> mChildCheck;

    // 생성자
    public DetailSearchMediaListAdapter(Context context, ArrayList<String> groupList, HashMap<String, ArrayList<String>> childList) {
        mContext = context;
        mCategoryList = groupList;
        mMediaList = childList;

        // 그룹과 차일드값 체크여부 초기화
        int groupCount = groupList.size();
        // Both structures are sized once here from the initial lists, so the category and media
        // lists must not change size afterwards or positions stop matching.
        mGroupChecked = new boolean[groupCount];
        mChildCheck = new SparseArray<ArrayList<Boolean>>();

        for(int i=0; i<groupCount; i++) {
            mGroupChecked[i] = false;

            ArrayList<Boolean> child = new ArrayList<Boolean>();

            // Fails with a NullPointerException if a category name has no entry in the map.
            int childCount = mMediaList.get(mCategoryList.get(i)).size();

            for(int j=0; j<childCount;j++) {
                child.add(false);
            }

            // Keys are put as 0..groupCount-1 with no gaps, which lets getCheckedCount and
            // getSelectedChild treat SparseArray index i as group position i.
            mChildCheck.put(i, child);
        }
    }

    @Override
    public int getGroupCount() {
        // Counts map entries, not category names, so the map must hold exactly one entry per
        // category for group positions to line up.
        return mMediaList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mMediaList.get(mCategoryList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCategoryList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mMediaList.get(mCategoryList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = (RelativeLayout)inflater.inflate(R.layout.detail_media_group_item, null);
        }
        CheckBox checkGroup = (CheckBox)convertView.findViewById(R.id.checkGroup);
        checkGroup.setText(mCategoryList.get(groupPosition));
        // The position is stored as text and parsed back with Integer.valueOf in onGroupListener.
        checkGroup.setTag(""+groupPosition);
        // On a recycled view the shared listener is already attached, so this setChecked can fire
        // onGroupListener while rebinding; the listener's guards rely on that being harmless.
        checkGroup.setChecked(mGroupChecked[groupPosition]);
        checkGroup.setOnCheckedChangeListener(onGroupListener);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = (RelativeLayout)inflater.inflate(R.layout.detail_media_child_item, null);
        }

        CheckBox checkChild = (CheckBox)convertView.findViewById(R.id.checkChild);
        // 매체 코드를 매체 이름으로 표시
        String code = mMediaList.get(mCategoryList.get(groupPosition)).get(childPosition);
        // The child label is the media name from mCodeNameMap, while getChild and getSelectedChild
        // still return the raw code.
        checkChild.setText(((MyApplication)((DetailSearchActivity)mContext).getApplication()).mCodeNameMap.get(code));
        // 그룹,차일드 위치를 태그로 저장
        checkChild.setTag(groupPosition+","+childPosition);
        // The tag is "group,child", e.g. "2,5", split on the comma in onChlidListener.
        checkChild.setChecked(mChildCheck.get(groupPosition).get(childPosition));
        checkChild.setOnCheckedChangeListener(onChlidListener);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // 그룹 체크박스 변경 시 이벤트
    CompoundButton.OnCheckedChangeListener onGroupListener= new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // While the select-all box is checked, toggles are not recorded and the button counts
            // are not refreshed.
            if( ((DetailSearchActivity)mContext).checkAllSelect.isChecked() )
                return;

            int checkedGroupPosition = Integer.valueOf(buttonView.getTag().toString());

            // 선택한 그룹 체크 여부
            mGroupChecked[checkedGroupPosition] = isChecked;

            // 선택한 그룹이 체크된 경우
            if(isChecked) {

                // 선택한 그룹의 차일드 모두 체크
                for(int i=0; i<mMediaList.get(mCategoryList.get(checkedGroupPosition)).size(); i++) {
                    mChildCheck.get(checkedGroupPosition).set(i, true);
                }

                // Redraws so the child checkboxes show the new marks.
                notifyDataSetChanged();
            } else {
                // 차일드가 모두 선택되어 있다면
                if(isChildAllChecked(checkedGroupPosition)) {

                    // 선택한 그룹의 모든 차일드를 체크 해제한다.
                    for (int i = 0; i < mMediaList.get(mCategoryList.get(checkedGroupPosition)).size(); i++) {
                        // Runs only if every child was checked, so a group turned off because one
                        // child was cleared (including when its row is redrawn) keeps its other
                        // children checked.
                        mChildCheck.get(checkedGroupPosition).set(i, false);
                    }

                    notifyDataSetChanged();
                }
            }
            ((DetailSearchActivity)mContext).btnSelectMedia.setText("매체 선택 (" + getCheckedCount() + "개)");
            ((DetailSearchActivity)mContext).btnSelectedMediaStatus.setText("매체 선택 (" + getCheckedCount() + "개)");
        }
    };

    // 차일드 체크 변경 시 이벤트
    CompoundButton.OnCheckedChangeListener onChlidListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if( ((DetailSearchActivity)mContext).checkAllSelect.isChecked() )
                return;

            String checkedTag = buttonView.getTag().toString();

            // Both indices come from the tag set in getChildView for this recycled view, not from
            // the adapter position.
            int groupPosition = Integer.valueOf(checkedTag.split(",")[0]);
            int childPosition = Integer.valueOf(checkedTag.split(",")[1]);

            // 선택한 차일드 체크 여부
            mChildCheck.get(groupPosition).set(childPosition, isChecked);

            // 선택한 차일드가 체크 되었다면
            if(isChecked) {
                // Example: with children (true, false, true) and child 1 now checked, all become
                // true, so the group box is checked too.
                boolean allChecked = true;

                // 선택한 그룹 내 차일드가 모두 체크 되었는지 확인
                for(int i=0; i<mMediaList.get(mCategoryList.get(groupPosition)).size(); i++) {
                    if(mChildCheck.get(groupPosition).get(i) == false) {
                        allChecked = false;
                    }
                }

                // 선택한 그룹내 차일드가 모두 선택되었다면 그룹 체크
                if(allChecked) {
                    mGroupChecked[groupPosition] = true;
                    notifyDataSetChanged();
                }
            } else {
                // 이미 그룹이 선택되어 있다면 그룹 체크 해제
                if(mGroupChecked[groupPosition]) {
                    // Unchecking any child clears the group mark; the redraw then fires
                    // onGroupListener, which leaves the other children alone because not all are
                    // checked.
                    mGroupChecked[groupPosition] = false;
                    notifyDataSetChanged();
                }
            }

            ((DetailSearchActivity)mContext).btnSelectMedia.setText("매체 선택 (" + getCheckedCount() + "개)");
            ((DetailSearchActivity)mContext).btnSelectedMediaStatus.setText("매체 선택 (" + getCheckedCount() + "개)");
        }
    };

    // 그룹 하위의 차일드가 모두 선택되었는지 확인
    private boolean isChildAllChecked(int groupPosition) {
        // An empty group counts as fully checked, because the loop never runs.
        for(int i=0; i<mChildCheck.get(groupPosition).size();i++) {
            if(mChildCheck.get(groupPosition).get(i) == false) {
                return false;
            }
        }

        return true;
    }

    // 선택된 차일드 개수 리턴
    public int getCheckedCount() {
        int checkedCount = 0;

        // Example: groups with marks (true, false, true) and (true, true) give 4.
        for(int i=0;i<mChildCheck.size();i++) {
            for(int j=0;j<mChildCheck.get(i).size();j++) {
                if(mChildCheck.get(i).get(j)) {
                    checkedCount++;
                }
            }
        }

        return checkedCount;
    }

    // 선택된 차일드 아이템 리턴
    public ArrayList<String> getSelectedChild() {
        // 선택한 차일드 담을 리스트
        ArrayList<String> childArr = new ArrayList<String>();

        for(int i=0;i<mChildCheck.size();i++) {
            for(int j=0;j<mChildCheck.get(i).size();j++) {
                if(mChildCheck.get(i).get(j)) {
                    // Codes are returned in group then child order; a code listed under two
                    // checked groups appears twice.
                    childArr.add(mMediaList.get(mCategoryList.get(i)).get(j));
                }
            }
        }

        return childArr;
    }

    // 외부에서 매체 파라미터를 받아서 자식 리스트의 값을 true로 수정
    public void initChildCheck(ArrayList<String> data) {
        // Only adds checks and never clears existing ones; codes match case-insensitively, and a
        // code found in several groups is checked in each of them.
        for(String medianumber : data) {
            for(int i=0; i<mCategoryList.size(); i++) {
                // 차일드 위치
                int childCount = 0;

                // 그룹의 하위 자식Child 체크
                for(String child : mMediaList.get(mCategoryList.get(i))) {
                    if(medianumber.equalsIgnoreCase(child)) {
                        mChildCheck.get(i).set(childCount, true);
                    }

                    childCount++;
                }

                // 모든 자식을 체크했는지 확인
                if(isChildAllChecked(i)) {
                    mGroupChecked[i] = true;
                }
            }
        }

        // A single redraw after all codes are applied, followed by the count refresh on both
        // activity buttons.
        notifyDataSetChanged();

        ((DetailSearchActivity)mContext).btnSelectMedia.setText("매체 선택 (" + getCheckedCount() + "개)");
        ((DetailSearchActivity)mContext).btnSelectedMediaStatus.setText("매체 선택 (" + getCheckedCount() + "개)");
    }
}
