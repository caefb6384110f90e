/*
 * Models one timed step of an animation sequence: it picks a frame from a shared frame array by
 * index, carries an offset, interval and script, and owns two ordered lists of boxes, one for
 * collisions and one for events. Boxes enter only through adders that drop null and duplicates;
 * collidesWith then hit-tests the collision boxes. The data comparison and equals both walk the
 * box lists in order, so equal boxes added in a different order make two frames unequal. Cloning
 * copies each box but shares the frame array and the script.
 */
package com.torvomex.android.game;

import com.torvomex.android.util.Assistant;

import java.util.ArrayList;

/**
 * 
 *@see SequenceModel
 */
public final class ActionFrameModel {

	/**@see FrameModel*/
	private FrameModel[] frames;
	/**
	 * Raw list that only addCollisionBox fills, so every element is a BoxModel and the casts in
	 * the getters hold.
	 */
	private ArrayList collisionBoxes;
	private ArrayList eventBoxes;
	/**
	 * Position in the shared frames array; getFrame reads frames[index], so it must lie within
	 * that array.
	 */
	public final short index;
	public final int frameX;
	public final int frameY;
	/**
	 * Left writable, unlike the position fields, so it can change after loading.
	 */
	public long interval;
	public Object script;

	/**
	 * The frames array is stored as given, not copied, so all action frames built from one
	 * animation share it.
	 */
	ActionFrameModel(short index, int frameX, int frameY, long interval, Object script, FrameModel[] frames) {
		this.index = index;
		this.frameX = frameX;
		this.frameY = frameY;
		this.interval = interval;
		this.script = script;
		this.frames = frames;
		this.collisionBoxes = new ArrayList();
		this.eventBoxes = new ArrayList();
	}

	/**
	 * Each collision box is shifted by this frame's start before the test, e.g. start x 10 with
	 * box x 5 is tested from 15 against the other span; the first overlap on both axes returns
	 * true, and a frame with no collision boxes never collides.
	 */
	private static boolean checkCollision(int thisStartX, int thisStartY, ActionFrameModel actionFrame, int thatStartX, int thatStartY, int thatWidth, int thatHeight) {

		int thisBoxCount = actionFrame.getCollisionBoxCount();
		BoxModel thisBox;
		for (int i = 0; i < thisBoxCount; i++) {
			thisBox = actionFrame.getCollisionBox(i);
			if (Assistant.overlap(thisStartX + thisBox.x, thisBox.width, thatStartX, thatWidth) &&
					Assistant.overlap(thisStartY + thisBox.y, thisBox.height, thatStartY, thatHeight)) {
				return true;
			}
		}
		return false;
	}

	/**判断动作桢数据是否相等
	 *@param actionFrame1 动作桢对象
	 *@param actionFrame2 动作桢对象
	 *@return 动作桢数据如果一样则返回true,否则为false
	 */
	static boolean isSameFrameData(ActionFrameModel actionFrame1, ActionFrameModel actionFrame2) {
		// Sizes are compared before the element loops so the loops never index past the shorter
		// list; unlike matches, the frames array is not compared here, and neither method compares
		// the script.
		boolean equal = actionFrame1.index == actionFrame2.index && actionFrame1.frameX == actionFrame2.frameX &&
				actionFrame1.frameY == actionFrame2.frameY &&
				actionFrame1.interval == actionFrame2.interval &&
				actionFrame1.collisionBoxes.size() == actionFrame2.collisionBoxes.size() && actionFrame1.eventBoxes.size() == actionFrame2.eventBoxes.size();

		if (equal) {
			int size = actionFrame1.collisionBoxes.size();
			for (int i = 0; i < size; i++) {
				if (!actionFrame1.collisionBoxes.get(i).equals(actionFrame2.collisionBoxes.get(i))) {
					return false;
				}
			}
			size = actionFrame1.eventBoxes.size();
			for (int i = 0; i < size; i++) {
				if (!actionFrame1.eventBoxes.get(i).equals(actionFrame2.eventBoxes.get(i))) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**比较两个对象是否相等*/
	private static boolean matches(ActionFrameModel actionFrame,Object obj){
		if (obj instanceof ActionFrameModel) {
			ActionFrameModel other = (ActionFrameModel) obj;
			// Beyond the fields checked in isSameFrameData, this also requires equal frames
			// arrays, element by element.
			if(actionFrame.index != other.index || actionFrame.frameX != other.frameX ||
					actionFrame.frameY != other.frameY ||
					actionFrame.interval != other.interval ||
					actionFrame.collisionBoxes.size() != other.collisionBoxes.size() || actionFrame.eventBoxes.size() != other.eventBoxes.size()|| actionFrame.frames.length != other.frames.length){
				return false;
			}
			int size = actionFrame.collisionBoxes.size();
			for (int i = 0; i < size; i++) {
				if(!actionFrame.collisionBoxes.get(i).equals(other.collisionBoxes.get(i))){
					return false;
				}
			}
			size = actionFrame.eventBoxes.size();
			for (int i = 0; i < size; i++) {
				if(!actionFrame.eventBoxes.get(i).equals(other.eventBoxes.get(i))){
					return false;
				}
			}
			for (int i = 0; i < actionFrame.frames.length; i++) {
				if(!actionFrame.frames[i].equals(other.frames[i])){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**深拷贝动作桢模型，碰撞盒与事件盒均被克隆
	 *@param actionFrame 动作桢模型实例
	 *@return 新的动作桢模型
	 */
	public static ActionFrameModel cloneActionFrameModel(ActionFrameModel actionFrame) 
	{
		// The frames array and script are passed by reference; only the boxes get new instances,
		// added in the same order so the ordered comparisons still match.
		ActionFrameModel clone = new ActionFrameModel(actionFrame.index, actionFrame.frameX,
				actionFrame.frameY, actionFrame.interval, actionFrame.script, actionFrame.frames);
		int size = actionFrame.collisionBoxes.size();
		for (int i = 0; i < size; i++) {
			clone.addCollisionBox(((BoxModel) actionFrame.collisionBoxes.get(i)).clone());
		}

		size = actionFrame.eventBoxes.size();
		for (int i = 0; i < size; i++) {
			clone.addEventBox(((BoxModel) actionFrame.eventBoxes.get(i)).clone());
		}
		return clone;
	}

	/**添加碰撞盒
	 *@param box 碰撞盒
	 */
	public final void addCollisionBox(BoxModel box)
	{
		// contains uses the box's equals, so a box equal to one already held is ignored silently,
		// as is null.
		if (box == null || (collisionBoxes.contains(box))) {
			return;
		}
		collisionBoxes.add(box);
	}

	/**添加事件盒
	 *@param box 事件盒
	 */
	public final void addEventBox(BoxModel box){
		if (box == null || (eventBoxes.contains(box))) {
			return;
		}
		eventBoxes.add(box);
	}
	
	/**判断动作桢碰撞盒是否和目标碰撞盒碰撞
	 *@param actionStartX 动作桢起始位置
	 *@param actionStartY 动作桢起始位置
	 *@param boxStartX 碰撞盒起始位置
	 *@param boxStartY 碰撞盒起始位置
	 *@param boxWidth 碰撞盒宽度
	 *@param boxHeight 碰撞盒高度
	 *@return 相碰则返回true,反之为false
	 */
	public final boolean collidesWith(int actionStartX, int actionStartY, int boxStartX, int boxStartY, int boxWidth, int boxHeight)
	{
		return checkCollision(actionStartX, actionStartY, this, boxStartX, boxStartY, boxWidth, boxHeight);
	}

	/**判断碰撞盒是否为动作桢的碰撞盒
	 *@param box 碰撞盒
	 *@return 包含则为ture,反之为false
	 */
	public final boolean containsCollisionBox(BoxModel box) {
		return collisionBoxes.contains(box);
	}

	/**判断事件盒是否为动作桢的事件盒
	 *@param box 事件盒
	 *@return 包含则为ture,反之为false
	 */
	public final boolean containsEventBox(BoxModel box) {
		return eventBoxes.contains(box);
	}
	
	
	@Override
	public final boolean equals(Object obj){
		return matches(this, obj);
	}

	/**返回对应索引下的碰撞盒
	 *@param index 索引
	 *@return 碰撞盒
	 */
	public final BoxModel getCollisionBox(int index) 
	{
		return (BoxModel) collisionBoxes.get(index);
	}

	/**返回碰撞盒的数量
	 *@return 数量
	 */
	public final int getCollisionBoxCount() {
		return collisionBoxes.size();
	}

	/**返回对应索引下的事件盒
	 *@param index 索引
	 *@return 事件盒
	 */
	public final BoxModel getEventBox(int index) 
	{
		return (BoxModel) eventBoxes.get(index);
	}
	
	/**返回事件盒的数量
	 *@return 数量
	 */
	public final int getEventBoxCount() {
		return eventBoxes.size();
	}

	/**获得该动作桢对应的帧
	 *@return 帧对象
	 */
	public final FrameModel getFrame() {
		// Throws ArrayIndexOutOfBoundsException if index is outside the frames array passed to the
		// constructor.
		return frames[index];
	}

	/**移除所有的碰撞盒
	 */
	public final void removeAllCollisionBoxs() {
		collisionBoxes.clear();
	}

	/**移除所有的事件盒
	 */
	public final void removeAllEventBoxs() {
		eventBoxes.clear();
	}

	/**移除碰撞盒
	 *@param box 碰撞盒
	 *@return 移除成功则返回true,反之为false
	 */
	public final boolean removeCollisionBox(BoxModel box) {
		// Passing a BoxModel selects ArrayList.remove(Object), which drops the first equal box and
		// reports whether one was found.
		return collisionBoxes.remove(box);
	}

	/**移除对应索引下的碰撞盒
	 *@param index 索引
	 */
	public final void removeCollisionBoxAt(int index) {
		// Passing an int selects ArrayList.remove(int), which removes by position and throws if
		// the index is out of range.
		collisionBoxes.remove(index);
	}

	/**移除事件盒
	 *@param box 事件盒
	 *@return 移除成功则返回true,反之为false
	 */
	public final boolean removeEventBox(BoxModel box) {
		return eventBoxes.remove(box);
	}

	/**移除对应索引下事件盒
	 *@param index 索引
	 */
	public final void removeEventBoxAt(int index) {
		eventBoxes.remove(index);
	}



}
