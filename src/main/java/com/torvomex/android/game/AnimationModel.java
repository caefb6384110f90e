/*
 * Holds a whole animation read from a gzip-compressed binary stream: a table of bitmap regions,
 * frames built from that table, and labelled sequences of action frames that point back into the
 * frames. The constructor is private, so instances come from loadAnt or cloneAnimationModel. The
 * clone gets new sequences but shares the frames and region table with the source. Label lookup
 * and bitmap checks scan the arrays held here, and setScale is passed on to each sequence.
 */
package com.torvomex.android.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * 动画模型
 *<p>
 *@see SequenceModel
 */
public final class AnimationModel {

	/**动作序列数组*/
	public final SequenceModel[] sequences;
	/**图片数据，每项首位为图片序号*/
	private final int[][] bitmapIds;
	/**Frame数组*/
	public final FrameModel[] frames;
	


	/**
	 * Arrays are stored without copying.
	 */
	private AnimationModel(FrameModel[] frames,SequenceModel[] sequences,int[][] bitmapIds) {
		this.frames = frames;
		this.sequences = sequences;
		this.bitmapIds = bitmapIds;
	}
	
	/**判断动画，帧，序列模型是否都相等*/
	private static boolean matches(AnimationModel model,Object obj){
		// The region table is not compared, and sequences are compared with
		// SequenceModel.sameActionFrames rather than equals.
		if (obj instanceof AnimationModel) {
			AnimationModel other = (AnimationModel) obj;
			if(model.frames.length != other.frames.length || model.sequences.length != other.sequences.length){
				return false;
			}
			for (int i = 0; i < model.frames.length; i++) {
				if(!model.frames[i].equals(other.frames[i])){
					return false;
				}
			}
			for (int i = 0; i < model.sequences.length; i++) {
				if(!SequenceModel.sameActionFrames(model.sequences[i], other.sequences[i])){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**克隆 AnimationModel 模型*/
	public static AnimationModel cloneAnimationModel(AnimationModel model) {
		SequenceModel[] sequences = new SequenceModel[model.sequences.length];
		for (int i = 0; i < sequences.length; i++) {
			sequences[i] = SequenceModel.cloneSequenceModel(model.sequences[i]);
		}
		return new AnimationModel(model.frames, sequences,model.bitmapIds);
	}

	/**
	 *@see #loadAnt(InputStream, ScriptCompiler)
	 */
	public static final AnimationModel loadAnt(InputStream is) throws IOException, IllegalArgumentException {
		// With no compiler, every script is kept as the raw string read from the stream.
		return loadAnt(is, null);
	}

	/**从输入流中读取 ANT 格式动画数据
	 *@param is InputStream
	 *@param compiler ScriptCompiler
	 *@return 动画对象
	 *@throws IOException
	 */
	public static final AnimationModel loadAnt(InputStream is, ScriptCompiler compiler) throws IOException, IllegalArgumentException {
		// The finally block closes this wrapper, which also closes the caller's stream.
		DataInputStream dis = new DataInputStream(new GZIPInputStream(is));
		try {

			// The header is five bytes, read and checked in turn; the || stops reading at the
			// first mismatch. The & 0xff is needed because readByte is signed: a stored byte 132
			// reads as -124 and would never equal 132 without the mask.
			if ((dis.readByte() & 0xff) != 132 || dis.readByte() != 'A' || dis.readByte() != 'N'
					|| dis.readByte() != 'T' || (dis.readByte() & 0xff) != 2) {
				throw new IllegalArgumentException("动画数据不正确");
			}

			// 若标志为真，跳过两个短整数
			boolean hasAst = dis.readBoolean();
			if (hasAst) {
				dis.readShort();
				dis.readShort();
			}

			// 图片数据：每项为图片序号及四个整数
			int[][] regions = new int[dis.readShort()][5];
			for (int i = 0; i < regions.length; i++) {
				// The row allocated with five slots above is replaced by this literal; slot 0 is
				// what bitmapUsed searches.
				regions[i] = new int[]{dis.readShort(),dis.readInt(),dis.readInt(),dis.readInt(),dis.readInt()};
			}

			FrameModel[] frames = new FrameModel[dis.readShort()];
			for (int frameIndex = 0; frameIndex < frames.length; frameIndex++) {
				// Each part is a short, two ints and a byte, read in that order; every frame
				// receives the full region table.
				int[][] parts = new int[dis.readShort()][4];
				for (int partIndex = 0; partIndex < parts.length; partIndex++) {
					parts[partIndex] = new int[] { dis.readShort(), dis.readInt(), dis.readInt(), dis.readByte() };
				}
				frames[frameIndex] = new FrameModel(regions, parts);
			}

			SequenceModel[] sequences = new SequenceModel[dis.readShort()];
			for (int sequenceIndex = 0; sequenceIndex < sequences.length; sequenceIndex++) {
				String label = dis.readUTF();
				Object script = null;
				if (dis.readBoolean()) {
					// A flag byte precedes the optional script; when a compiler is given, the
					// stored value is its compiled result instead of the string.
					script = compiler == null ? dis.readUTF() : compiler.compile(dis.readUTF());
				}

				ActionFrameModel[] actionFrames = new ActionFrameModel[dis.readShort()];
				for (int actionFrameIndex = 0; actionFrameIndex < actionFrames.length; actionFrameIndex++) {
					// Java evaluates arguments left to right, which fixes the read order: index
					// short, x and y ints, interval long, then the optional script.
					actionFrames[actionFrameIndex] = new ActionFrameModel(dis.readShort(), dis.readInt(), dis.readInt(), dis.readLong(), dis.readBoolean() ? compiler == null ? dis.readUTF() : compiler.compile(dis.readUTF()) : null, frames);

					short boxCount = dis.readShort();

					for (int boxIndex = 0; boxIndex < boxCount; boxIndex++) {
						// Box positions are stored already shifted by the action frame's offset,
						// e.g. frameX 12 and a read x of 3 give box x 15. A box rejected as a
						// duplicate has still been read, so the stream stays aligned.
						actionFrames[actionFrameIndex].addCollisionBox(new BoxModel(dis.readInt() + actionFrames[actionFrameIndex].frameX, dis.readInt() + actionFrames[actionFrameIndex].frameY, dis.readInt(), dis.readInt(), dis.readBoolean() ? compiler == null ? dis.readUTF() : compiler.compile(dis.readUTF()) : null));
					}

					boxCount = dis.readShort();

					for (int boxIndex = 0; boxIndex < boxCount; boxIndex++) {
						// Unlike collision boxes, event boxes carry no flag: a script string is
						// always read.
						actionFrames[actionFrameIndex].addEventBox(new BoxModel(dis.readInt() + actionFrames[actionFrameIndex].frameX, dis.readInt() + actionFrames[actionFrameIndex].frameY, dis.readInt(), dis.readInt(), compiler == null ? dis.readUTF() : compiler.compile(dis.readUTF())));
					}
				}

				// Every sequence receives the same frames array.
				sequences[sequenceIndex] = new SequenceModel(actionFrames, label, script, -1, (short) 0, frames,null);
			}
			return new AnimationModel(frames, sequences,regions);
		} finally {
			try{
				// A failure while closing is ignored, so it neither replaces the returned model
				// nor hides an exception already thrown.
				dis.close();
			} catch (IOException error) {
			}
		}
	}
	
	/**指定图片序号的图片是否使用在本动画中
	 *@param resId int  图片序号
	 *@return boolean  有则返回true,反之为false
	 */
	public final boolean bitmapUsed(final int resId) {
		// Returns on the first row whose slot 0 matches; an empty table gives false.
		boolean result = false;
		for (int i = 0; i < bitmapIds.length; i++) {
			if (bitmapIds[i][0] == resId) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	public final boolean equals(Object obj){
		return matches(this, obj);
	}
	
	/**通过指定的标签，返回动作序列
	 *@param actionLabel 标签
	 *@return SequenceModel 动作序列对象
	 */
	public final SequenceModel getSequence(final String actionLabel) {
		// Returns the first sequence whose label equals the argument, or null if none does,
		// including when the argument is null.
		SequenceModel sequence = null;
		for (int i = 0; i < sequences.length; i++) {
			if (sequences[i].label.equals(actionLabel)) {
				sequence = sequences[i];
				break;
			}
		}
		return sequence;
	}
	
	/**缩放动画
	 *@param hpercent 宽百分比
	 *@param vpercent 高百分比
	 */
	public final void setScale(double hpercent,double vpercent){
		// Zero or negative factors are rejected before any sequence is changed, so a failed call
		// leaves the scale untouched.
		if(hpercent <= 0 || vpercent <= 0){
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < sequences.length; i++) {
			sequences[i].setScale(hpercent,vpercent);
		}
	}
}
