package com.iflytek.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the iFlytek recogniser SDK's result (a speech engine, not rebuilt here): a
 * confidence and the slots, each with its recognised items.
 */
public class RecognitionResult
{
	public static class Slot
	{
		public int mItemCount;
		public String[] mItemTexts;
		public int[] mItemIds;
	}

	public int mConfidence;
	public List<Slot> mSlotList = new ArrayList<Slot>();

	public String toString()
	{
		return "confidence=" + mConfidence + " slots=" + mSlotList.size();
	}
}
