/*
 * Holds four animation resource ids (enter, exit, pop enter, pop exit) and applies them to a
 * fragment transaction. It also writes them into the fragment's arguments, so the static methods
 * can later rebuild an animator from the fragment alone. From that they find the longest of its
 * animations. A nested transaction then gets a placeholder animation picked by that duration.
 */
package com.ei.controls.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.AnimationUtils;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.fragments.EIFragment;

public class EIFragmentAnimator {

	/**
	 * Marks a slot with no animation resource; its duration counts as 0, and it is the default for
	 * keys missing from a bundle.
	 */
	private static final int UNUSED = -1;
	/**
	 * Bundle keys under which the four ids are saved in the fragment's arguments and read back.
	 */
	private static final String inString	=	"ei-in";
	private static final String outString	=	"ei-out";
	private static final String popInString	=	"ei-popIn";
	private static final String popOutString	=	"ei-popOut";

	private int in		=	UNUSED;
	private int out		=	UNUSED;
	private int popIn	=	UNUSED;
	private int popOut	=	UNUSED;

	/**
	 * Leaves both pop slots UNUSED, so applyToTransaction takes the two-argument
	 * setCustomAnimations.
	 */
	public EIFragmentAnimator(int in, int out){
		this(in,out, UNUSED, UNUSED);
	}

	public EIFragmentAnimator(int in, int out, int popIn, int popOut){
		this.in		=	in;
		this.out	=	out;
		this.popIn	=	popIn;
		this.popOut	=	popOut;
	}

	public void applyToTransaction(FragmentTransaction fragmentTransaction, Fragment fragment) {
		// Only popIn decides which overload is used; popOut is passed along as stored.
		if (popIn	!=	UNUSED){
			fragmentTransaction.setCustomAnimations(in, out, popIn, popOut);
        } else {
        	fragmentTransaction.setCustomAnimations(in, out);
        }

        // Must run with the transaction so getMaxAnimationDuration(EIFragment) can later read
        // these ids back from the fragment.
        fragment.setArguments(saveToBundle(fragment.getArguments()));
	}

	public static void applyMinDurationNestedTransaction(FragmentTransaction fragmentTransaction, EIFragment fragment){
		// With no stored animations, or all of them lasting 0 ms, the transaction is left as it
		// is.
		long maxDuration = getMaxAnimationDuration(fragment);
		if( maxDuration == 0 ){
			return;
		}

		// The same placeholder goes into all four slots.
		int noAnimId = EIFragmentAnimator.getOptimalNoAnim( maxDuration );
		fragmentTransaction.setCustomAnimations(noAnimId,noAnimId,noAnimId,noAnimId);
	}

	private Bundle saveToBundle(Bundle arguments){
		// Existing arguments are kept; only the four keys are overwritten.
		if (arguments == null){
			arguments	=	new Bundle();
		}
		arguments.putInt(inString, in);
		arguments.putInt(outString, out);
		arguments.putInt(popInString, popIn);
		arguments.putInt(popOutString, popOut);
		return arguments;
	}

	private static EIFragmentAnimator retrieveFromBundle(Bundle arguments){
		// No arguments means no animations: every slot is UNUSED and the maximum duration is 0.
		if (arguments == null){
			return new EIFragmentAnimator(UNUSED, UNUSED);
		}
		int in		=	arguments.getInt(inString, UNUSED);
		int out		=	arguments.getInt(outString, UNUSED);
		int popIn	=	arguments.getInt(popInString, UNUSED);
		int popOut	=	arguments.getInt(popOutString, UNUSED);
		return new EIFragmentAnimator(in, out, popIn, popOut);
	}

	public static long getMaxAnimationDuration( final EIFragment fragment ){
		return retrieveFromBundle( fragment.getArguments() ).getMaxAnimationDuration();
	}

	public long getMaxAnimationDuration(){
		// Takes the maximum over the four slots, with UNUSED as 0; e.g. in=250 ms, out=400 ms and
		// no pop ids gives 400.
		long maxAnimDuration = Math.max( getAnimationDuration( in ),getAnimationDuration( out ) );
		maxAnimDuration = Math.max( getAnimationDuration( popIn ) , maxAnimDuration );
		maxAnimDuration = Math.max( getAnimationDuration( popOut ) , maxAnimDuration );
		return maxAnimDuration;
	}

	public static long getAnimationDuration( final int animationId ){
		if( animationId == UNUSED ){
			return 0;
		}

		 // Each call loads the animation from resources just to read its duration.
		 return AnimationUtils.loadAnimation(EIApplication.getResourcesContext(),animationId).getDuration();
	}

	public static int getOptimalNoAnim(final long durationInMillis){
		final int noAnimId;
		// Duration bands are: up to 100, up to 300, up to 600, up to 1000, and anything longer.
		// For example, 400 ms gives no_anim_600, 2500 ms gives no_anim_2000, and 0 or less gives
		// no_anim_100.
		if( durationInMillis == 300){
			noAnimId = R.anim.no_anim_300;
		}else if( durationInMillis <= 100){
			noAnimId = R.anim.no_anim_100;
		}else if( durationInMillis <= 300){
			noAnimId = R.anim.no_anim_300;
		}else if( durationInMillis <= 600 ){
			noAnimId = R.anim.no_anim_600;
		}else if( durationInMillis <= 1000 ){
			noAnimId = R.anim.no_anim_1000;
		}else {
			noAnimId = R.anim.no_anim_2000;
		}
		return noAnimId;
	}

}
