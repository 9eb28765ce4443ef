/*
 * Holds an integer interval and offers tests and operations to compare, merge, split and sort such
 * intervals. Containment of another range excludes an identical range, while hasIntersect and
 * contains(int) treat both ends as inclusive.
 */
package com.soldafen.teleprompter_x17.utils;

import java.io.Serializable;

public class IndexRange implements Comparable<IndexRange>, Serializable {

    private static final String TAG = "IndexRange";

    private int mLower;
    private int mUpper;

    /**
     * Swaps the arguments when needed, so new IndexRange(7, 3) holds lower 3 and upper 7; the
     * setters don't reorder.
     */
    public IndexRange(int mLower, int mUpper) {
        if(mLower < mUpper){
            this.mLower = mLower;
            this.mUpper = mUpper;
        } else {
            this.mLower = mUpper;
            this.mUpper = mLower;
        }
    }

    public int getmLower() {
        return mLower;
    }

    public void setmLower(int mLower) {
        this.mLower = mLower;
    }

    public int getmUpper() {
        return mUpper;
    }

    public void setmUpper(int mUpper) {
        this.mUpper = mUpper;
    }

    @Override
    public String toString() {
        return "IndexRange{" +
                "mLower=" + mLower +
                ", mUpper=" + mUpper +
                '}';
    }

    public boolean equals(IndexRange comparedRange){
        return comparedRange.getmUpper() == this.mUpper && comparedRange.getmLower() == this.mLower;
    }

    /**
     * True only when the other range lies within this one without matching both ends: for [2,8],
     * both [2,5] and [5,8] are contained, but [2,8] itself is not.
     */
    public boolean contains(IndexRange comparedRange){
        return (comparedRange.getmLower()>=this.mLower && comparedRange.getmUpper()<this.mUpper)
                || (comparedRange.getmLower()>this.mLower && comparedRange.getmUpper()<=this.mUpper);

    }

    public boolean contains(int index){
        return index>=mLower && index<=mUpper;
    }

    public boolean hasIntersect(IndexRange comparedRange){
        int mCompareLower = comparedRange.getmLower();
        int mCompareUpper = comparedRange.getmUpper();

        // Touching ranges count as overlapping: [1,3] and [3,5] intersect through the second
        // clause, because 3 lies within [1,3].
        return (mCompareLower <= this.mLower && mCompareUpper>= this.mLower)
                || (mCompareLower >= this.mLower && mCompareLower <= this.mUpper);
    }

    public void union(IndexRange comparedRange){

        //合并两个区间
        int mCompareLower = comparedRange.getmLower();
        int mCompareUpper = comparedRange.getmUpper();


        // Takes the outer bounds whether or not the ranges overlap, so [1,2] joined with [5,6]
        // becomes [1,6].
        int lower = mCompareLower>=this.mLower?this.mLower:mCompareLower;
        int upper = mCompareUpper<=this.mUpper?this.mUpper:mCompareUpper;

        this.setmLower(lower);

        this.setmUpper(upper);

    }

    /**
     * Returns the pieces of this range left after removing the other one, or null when it is not
     * contained: [2,10] minus [4,6] gives [2,4] and [6,10], and [2,10] minus [2,6] gives null and
     * [6,10].
     */
    public IndexRange[] subRange(IndexRange comparedRange){
        IndexRange[] mResultArr = new IndexRange[2];
        if(!this.contains(comparedRange)){
            return null;
        }

        if(this.mLower == comparedRange.getmLower()){
            mResultArr[0] = null;
        } else {
            mResultArr[0]=new IndexRange(this.mLower, comparedRange.getmLower());
        }

        if(this.mUpper==comparedRange.getmUpper()){
            mResultArr[1] = null;
        } else {
            mResultArr[1]=new IndexRange(comparedRange.getmUpper(), this.mUpper);
        }

        return mResultArr;

    }
    public int length(){
        return this.mUpper-this.mLower;
    }

    @Override
    public int compareTo(IndexRange secondRange) {
        // Orders by lower bound, then by upper bound, so [1,5] sorts before both [1,7] and [2,3].
        int diff = this.mLower - secondRange.getmLower();
        if( diff == 0){
            return this.mUpper - secondRange.getmUpper();
        }
        return diff;
    }
}
