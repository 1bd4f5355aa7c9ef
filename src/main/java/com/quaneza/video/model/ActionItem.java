/*
 * Describes one menu or action entry: its ids, label, icons, layout style, flags and the View
 * bound to it. The constructors fix the ids, text and icons. Setters later store position, widths,
 * right margin, visibility, dot and enable flags, and the bound View. Each item can own a list of
 * child items, so entries can nest into a tree.
 */
package com.quaneza.video.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ActionItem {
	/**
	 * action id
	 */
	private int mActionId;
	/**
	 * 按钮文字
	 */
	private CharSequence mActionText;
	private int mParentMenuId;

	/**
	 * action icon
	 * 按钮图标
	 */
	private Integer mActionIcon;

	/**
	 * 构造 style
	 */
	private int structureStyle;

	/**
	 * 背景图片
	 */
	private Integer mBackgroundIcon;

	/**
	 * 文字后的小图标
	 */
	private Integer mTextIcon;

	/**
	 * 子菜单
	 */
	private List<ActionItem> mSubActionItems = new ArrayList<ActionItem>();


	/**
	 * 对应的视图
	 */
	private View mView;

	/**
	 * 是否显示
	 */
	private boolean isVisibile = true;
	/**
	 * x渲染位置
	 */
	private int x;
	/**
	 * y渲染位置
	 */
	private int y;

	/**
	 * 右边距
	 */
	private int rightMargin = -1;


	/**
	 * 是否显示Dot标志,默认不显示
	 */
	private boolean isDotVisible;
	/**
	 * 是否生效
	 */
	private boolean isEnable = true;

	/**
	 * 是否论坛条目
	 */
	private boolean isForumItem;

	/**
	 * item 宽度
	 */
	private int mWidth;

	/**
	 * icon 的宽度
	 */
	private int mIconWidth;

	/**
	 * Basic item. The structure style is 0, there is no background or text icon, and isForumItem
	 * stays false.
	 */
	public ActionItem(int parentMenuId, int actionId, Integer resId, CharSequence actionText){
		this.mActionId = actionId;
		this.mParentMenuId = parentMenuId;
		this.mActionIcon = resId;
		this.mActionText = actionText;
		this.structureStyle = 0;
	}


	/**
	 * Same as the basic constructor but also sets the forum flag. It repeats the assignments
	 * instead of chaining to the basic constructor.
	 */
	public ActionItem(int parentMenuId, int actionId, Integer resId, CharSequence actionText, boolean isForumItem){
		this.mActionId = actionId;
		this.mParentMenuId = parentMenuId;
		this.mActionIcon = resId;
		this.mActionText = actionText;
		this.isForumItem = isForumItem;
		this.structureStyle = 0;
	}


	/**
	 * The only constructor that takes a structure style and a background icon. The other three
	 * always set the style to 0.
	 */
	public ActionItem(int parentMenuId, int actionId, Integer resId, CharSequence actionText, int structureStyle, Integer mBackgroundIcon) {
		this.mActionId = actionId;
		this.mParentMenuId = parentMenuId;
		this.mActionIcon = resId;
		this.mActionText = actionText;
		this.structureStyle = structureStyle;
		this.mBackgroundIcon = mBackgroundIcon;
	}

	/**
	 * Delegates to the four-argument constructor, so the style is 0, and then sets mTextIcon. In
	 * this argument list the text icon comes before the text, unlike in the other constructors.
	 */
	public ActionItem(int parentMenuId, int actionId, Integer resId, Integer mTextIcon,CharSequence actionText){
		this(parentMenuId, actionId, resId, actionText);
		this.mTextIcon = mTextIcon;
	}

	public int getActionId() {
		return mActionId;
	}

	public Integer getBackgroundIcon() {
		return mBackgroundIcon;
	}

	public Integer getActionIcon() {
		return mActionIcon;
	}

	public CharSequence getActionText() {
		return mActionText;
	}

	public View getView() {
		return mView;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this item's children. The field
	 * starts as an empty ArrayList, so it is null only if setSubActionItems was given null.
	 */
	public List<ActionItem> getSubActionItems() {
		return mSubActionItems;
	}

	public int getStructureStyle() {
		return structureStyle;
	}

	public boolean isVisibile() {
		return isVisibile;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getParentMenuId() {
		return mParentMenuId;
	}

	/**
	 * Stays -1 until setRightMargin is called. This keeps an unset margin distinct from a real
	 * margin of 0.
	 */
	public int getRightMargin() {
		return rightMargin;
	}

	public Integer getTextIcon() {
		return mTextIcon;
	}

	public boolean isDotVisible() {
		return isDotVisible;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setView(View view) {
		this.mView = view;
	}

	public void setTextIcon(Integer textIcon) {
		this.mTextIcon = textIcon;
	}

	public void setVisibile(boolean visibile) {
		isVisibile = visibile;
	}

	/**
	 * Stores the given list by reference, so later changes to that list show up in this item.
	 */
	public void setSubActionItems(List<ActionItem> subActionItems) {
		this.mSubActionItems = subActionItems;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setParentMenuId(int parentMenuId) {
		this.mParentMenuId = parentMenuId;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public void setDotVisible(boolean dotVisible) {
		isDotVisible = dotVisible;
	}

	public void setEnable(boolean enable) {
		isEnable = enable;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setIconWidth(int iconWidth) {
		mIconWidth = iconWidth;
	}

	public int getIconWidth() {
		return mIconWidth;
	}


	public void setActionText(CharSequence mActionText) {
		this.mActionText = mActionText;
	}


	public boolean isForumItem() {
		return isForumItem;
	}


	public void setForumItem(boolean forumItem) {
		isForumItem = forumItem;
	}
}
