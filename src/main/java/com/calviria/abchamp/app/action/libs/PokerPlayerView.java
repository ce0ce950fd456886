/*
 * Binds one seat of a poker table to this avatar image view and to the seat's companion views:
 * name, chal text, two cards, gift icon, activity label, message bubble and entry amount. Each
 * companion view is looked up through ViewHelper, with this view's content description as the seat
 * key. init must run first, because most methods use the views it caches without null checks.
 * setPlayer fills or empties the seat, while setCard, clean and cardSizeSetBig manage the card
 * images and scale them from a base size captured once. The cached AppPokerPlayer is shared state
 * that amountUpdate and isWinner read.
 */
package com.calviria.abchamp.app.action.libs;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.action.util.VarUtil;
import com.calviria.abchamp.app.action.util.ViewHelper;
import com.calviria.abchamp.app.config.GlobalConfig;
import com.calviria.abchamp.model.response.poker.AppPokerPlayer;
import com.calviria.abchamp.model.response.poker.AppPokerWinPlayer;

import java.util.List;

public class PokerPlayerView extends androidx.appcompat.widget.AppCompatImageView
{
	/**
	 * Set only by init; name, chal and both cards are used without null checks, while the activity
	 * label and gift icon may be absent and are always checked first.
	 */
	private TextView
		playerName,
		playerActivitySort,
		playerInfoChal;
	/**
	 * Current occupant; null means an empty seat, which makes setPlayer and amountUpdate hide the
	 * entry amount.
	 */
	private AppPokerPlayer
		player;
	private ImageView
		playerInfoGiftIcon,
		playerInfoCard1,
		playerInfoCard2;
	/**
	 * Base card sizes as {height, width}, taken from the card layout params on the first call of
	 * setCard, clean or cardSizeSetBig and never reset, so every later scaling is relative to that
	 * first size rather than to the current one.
	 */
	int[]
		layoutParamHW1,
		layoutParamHW2;
	public PokerPlayerView( Context context )
	{
		super( context );
	}
	public PokerPlayerView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	public PokerPlayerView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	/**
	 * Returns the seat key; like every method that reads the content description, it throws if
	 * none is set.
	 */
	public String getSequence()
	{
		return this.getContentDescription().toString();
	}
	/**
	 * Both cards use the name "playerInfoCard" and differ only by the extra suffix argument; the
	 * message bubble is made GONE rather than INVISIBLE, so it takes no layout space while hidden.
	 */
	public void init( Activity activity )
	{
		String key = this.getContentDescription().toString();
		
		this.playerName = ViewHelper.getView( activity, "playerInfoName", key );
		this.playerInfoChal = ViewHelper.getView( activity, "playerInfoChal", key );
		this.playerInfoCard1 = ViewHelper.getView( activity, "playerInfoCard", key, "1" );
		this.playerInfoCard2 = ViewHelper.getView( activity, "playerInfoCard", key, "2" );
		this.playerInfoGiftIcon = ViewHelper.getView( activity, "playerInfoGiftIcon", key );
		this.playerActivitySort = ViewHelper.getView( activity, "playerActivitySort", key );

		this.playerName.setVisibility( View.INVISIBLE );
		this.playerInfoChal.setVisibility( View.INVISIBLE );
		this.playerInfoCard1.setVisibility( View.INVISIBLE );
		this.playerInfoCard2.setVisibility( View.INVISIBLE );
		
		if( this.playerActivitySort!=null )
			this.playerActivitySort.setVisibility( View.INVISIBLE );
			
		if( this.playerInfoGiftIcon!=null )
			this.playerInfoGiftIcon.setVisibility( View.INVISIBLE );
		
		View view = ViewHelper.getView( activity, "playerInfoMessage", key );
		
		if( view!=null )
			view.setVisibility( View.GONE );
			
		TextView
			showPlayerEntryAmount = ViewHelper.getView( activity, "showPlayerEntryAmount", this.getContentDescription().toString() );
		
		if( showPlayerEntryAmount!=null )
			showPlayerEntryAmount.setVisibility( View.INVISIBLE );

	}
	/**
	 * The text view is taken as child index 1 of the bubble layout, so the layout must keep that
	 * child order; any exception, such as a wrong child type, is swallowed silently.
	 */
	public void showMessage( Activity activity, String Message )
	{
		try
		{
			final RelativeLayout view = ViewHelper.getView( activity, "playerInfoMessage", this.getContentDescription().toString() );

			if( view!=null )
			{
				view.setVisibility( View.VISIBLE );

				TextView text = (TextView) view.getChildAt( 1 );
				text.setText( Message );
				// The hide timer is posted on the text view and is not cancelled by a later
				// message, so a second message shown within 2500 ms can be hidden early by the
				// first timer.
				text.postDelayed( ( ) -> {
					view.setVisibility( View.GONE );
                }, 2500 );
			}
		}
		catch( Exception e )
		{

		}
	}
	/**
	 * With null the seat is emptied; for both branches the entry amount's visibility is decided at
	 * the end, from the argument.
	 */
	public void setPlayer( Activity activity, AppPokerPlayer player )
	{
		TextView showPlayerEntryAmount = ViewHelper.getView( activity, "showPlayerEntryAmount", this.getContentDescription().toString() );
		
		if( player!=null )
		{
			if( showPlayerEntryAmount!=null )
				showPlayerEntryAmount.setText( GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCLK( player.getCurrentAmount() ) );
			
			this.playerName.setText( player.getName() );
			this.playerName.setVisibility( View.VISIBLE );

			this.player = player;
			// The 3 px padding keeps the circular border background visible around the cropped
			// avatar.
			this.setBackgroundResource( R.drawable.bg_circle_border );
			this.setPadding( 3, 3, 3, 3 );
			
			try
			{
				// Falls back to CookiesUtil.AVATAR_IMAGE while loading and on error; the gift icon
				// is shown only if this call does not throw.
				Glide.with( activity ).load( player.getImage() ).placeholder( CookiesUtil.AVATAR_IMAGE ).error( CookiesUtil.AVATAR_IMAGE ).circleCrop().into( this );

				if( this.playerInfoGiftIcon!=null )
					this.playerInfoGiftIcon.setVisibility( View.VISIBLE );
			}
			catch( Exception e )
			{

			}
		}
		else
		{
			this.playerName.setText( "" );
			this.player = null;
			this.setBackgroundDrawable( null );

			// Seat key "5" is treated apart here and in clean(seat == 5).
			boolean
				isOwnSeat = this.getContentDescription().toString().equals( "5" );

			this.setImageResource( isOwnSeat ? R.drawable.ic_arrow_su : R.drawable.ic_invite_player );
			this.setPadding( 0,0,0,0 );
			
			if( this.playerInfoGiftIcon!=null )
				this.playerInfoGiftIcon.setVisibility( View.INVISIBLE );
			
		View
				rankView = ViewHelper.getView( activity, "playerRankView", this.getContentDescription().toString() );
			
			// The message bubble is hidden only when a rank view exists for this seat.
			if( rankView!=null )
			{
				rankView.setVisibility( View.GONE );
				View view = ViewHelper.getView( activity, "playerInfoMessage", this.getContentDescription().toString() );
				view.setVisibility( View.GONE );
			}
		}

		if( showPlayerEntryAmount!=null )
			showPlayerEntryAmount.setVisibility( player==null ? View.GONE : View.VISIBLE );
	}
	
	/**
	 * Visibility follows the cached player rather than the amount, so an update for an empty seat
	 * leaves the label GONE.
	 */
	public void amountUpdate( Activity activity, Long amount )
	{
		TextView
			showPlayerEntryAmount = ViewHelper.getView( activity, "showPlayerEntryAmount", this.getContentDescription().toString() );
		
		if( showPlayerEntryAmount!=null )
		{
			showPlayerEntryAmount.setText( GlobalConfig.AMOUNT_SIMPLE + ObjectHelper.toHumanCLK( amount ) );
			showPlayerEntryAmount.setVisibility( player==null ? View.GONE : View.VISIBLE );
		}
	}
	
	/**
	 * Does nothing when card1 is null, while card2 is used without a check. Each card code is
	 * stored as its view's content description, so callers can read it back through the card
	 * getters.
	 */
	public void setCard( String card1, String card2 )
	{
		if( card1==null )
			return;

		this.playerInfoCard1.setContentDescription( card1 );
		this.playerInfoCard1.setVisibility( View.VISIBLE );
		this.playerInfoCard1.setImageResource( VarUtil.GET_CARD( card1 ) );
		this.playerInfoCard2.setContentDescription( card2 );
		this.playerInfoCard2.setVisibility( View.VISIBLE );
		this.playerInfoCard2.setImageResource( VarUtil.GET_CARD( card2 ) );

		ViewGroup.LayoutParams param = this.playerInfoCard1.getLayoutParams();

		// On first call with no saved size, the current size is saved as the base, as clean() and
		// cardSizeSetBig() do.
		if( this.layoutParamHW1==null )
		{
			this.layoutParamHW1 = new int[] {param.height, param.width};
			param.height = this.layoutParamHW1[0];
			param.width = this.layoutParamHW1[1];
			this.playerInfoCard1.setLayoutParams( param );
		}
		
		ViewGroup.LayoutParams param2 = this.playerInfoCard2.getLayoutParams();

		if( this.layoutParamHW2==null )
		{
			this.layoutParamHW2 = new int[] {param2.height, param2.width};
			param2.height = this.layoutParamHW2[0];
			param2.width = this.layoutParamHW2[1];
			this.playerInfoCard2.setLayoutParams( param2 );
		}
	}
	public void playerChal( String chal )
	{
		this.playerInfoChal.setText( chal );
		this.playerInfoChal.setVisibility( View.VISIBLE );
	}
	/**
	 * Hides the chal text but keeps its content, unlike clean, which also clears it.
	 */
	public void playerInfoChal()
	{
		this.playerInfoChal.setVisibility( View.INVISIBLE );
	}
	/**
	 * Resets both cards to the face-down image at full opacity, then sizes them: seat 5 gets the
	 * base size, and every other seat gets two thirds of it with integer division, e.g. base 90x60
	 * becomes 60x40 and 100 becomes 67. Errors in the try are swallowed, but the activity label is
	 * still hidden because that step comes after the try.
	 */
	public void clean( int seat )
	{
		try
		{
			this.playerInfoChal.setText( "" );
			this.playerInfoChal.setVisibility( View.INVISIBLE );
			this.playerInfoCard1.setVisibility( View.INVISIBLE );
			this.playerInfoCard2.setVisibility( View.INVISIBLE );
			this.playerInfoCard1.setContentDescription( null );
			this.playerInfoCard2.setContentDescription( null );
			this.playerInfoCard1.setImageResource( R.drawable.ic_playing_card );
			this.playerInfoCard2.setImageResource( R.drawable.ic_playing_card );
			this.playerInfoCard1.setAlpha( 1f );
			this.playerInfoCard2.setAlpha( 1f );

			ViewGroup.LayoutParams
				card1HW = this.playerInfoCard1.getLayoutParams();
			ViewGroup.LayoutParams
				card2HW = this.playerInfoCard2.getLayoutParams();
			
			if( this.layoutParamHW1==null )
				this.layoutParamHW1 = new int[] {card1HW.height, card1HW.width};
				
			if( this.layoutParamHW2==null )
				this.layoutParamHW2 = new int[] {card2HW.height, card2HW.width};
				
			if( seat!=5 )
			{
				card1HW.height = this.layoutParamHW1[0] - this.layoutParamHW1[0] / 3;
				card1HW.width = this.layoutParamHW1[1] - this.layoutParamHW1[1] / 3;
				card2HW.height = this.layoutParamHW2[0] - this.layoutParamHW2[0] / 3;
				card2HW.width = this.layoutParamHW2[1] - this.layoutParamHW2[1] / 3;
			}
			else
			{
				card1HW.height = this.layoutParamHW1[0];
				card1HW.width = this.layoutParamHW1[1];
				card2HW.height = this.layoutParamHW2[0];
				card2HW.width = this.layoutParamHW2[1];
			}
			
			this.playerInfoCard1.setLayoutParams( card1HW );
			this.playerInfoCard2.setLayoutParams( card2HW );
		}
		catch( Exception e )
		{

		}
		if( this.playerActivitySort!=null )
			this.playerActivitySort.setVisibility( View.INVISIBLE );
	}
	/**
	 * Grows both cards to four thirds of the base size, e.g. 90x60 becomes 120x80; because it
	 * scales from the saved base, repeated calls do not compound.
	 */
	public void cardSizeSetBig()
	{
		ViewGroup.LayoutParams
			card1HW = this.playerInfoCard1.getLayoutParams();
		ViewGroup.LayoutParams
			card2HW = this.playerInfoCard2.getLayoutParams();

		if( this.layoutParamHW1==null )
			this.layoutParamHW1 = new int[] {card1HW.height, card1HW.width};
			
		if( this.layoutParamHW2==null )
			this.layoutParamHW2 = new int[] {card2HW.height, card2HW.width};
			
		card1HW.height = this.layoutParamHW1[0] + this.layoutParamHW1[0] / 3;
		card1HW.width = this.layoutParamHW1[1] + this.layoutParamHW1[1] / 3;
		card2HW.height = this.layoutParamHW2[0] + this.layoutParamHW2[0] / 3;
		card2HW.width = this.layoutParamHW2[1] + this.layoutParamHW2[1] / 3;
		
		this.playerInfoCard1.setLayoutParams( card1HW );
		this.playerInfoCard2.setLayoutParams( card2HW );
	}
	public TextView getPlayerName()
	{
		return this.playerName;
	}
	public void setPlayerActivity( String taskName )
	{
		if( this.playerActivitySort!=null )
		{
			this.playerActivitySort.setVisibility( View.VISIBLE );
			this.playerActivitySort.setText( taskName );
		}
	}
	/**
	 * The moving coin label is looked up inside the given view by the passed sequence, not by this
	 * seat's key.
	 */
	public void setPlayerActivityCall( String taskName, int seqence, String amountText, View view )
	{
		if( this.playerActivitySort!=null )
		{
			this.playerActivitySort.setVisibility( View.VISIBLE );
			this.playerActivitySort.setText( taskName );
		}
		TextView
			movingCoin = ViewHelper.getView( view, "movingCoin", seqence );
		if( movingCoin!=null )
		{
			movingCoin.setVisibility( View.VISIBLE );
			movingCoin.setText( amountText );
		}
	}
	public void cleanActivity()
	{
		if( this.playerActivitySort!=null )
		{
			this.playerActivitySort.setText( "" );
			this.playerActivitySort.setVisibility( View.INVISIBLE );
		}
	}
	public ImageView getPlayerInfoCard1()
	{
		return playerInfoCard1;
	}
	public ImageView getPlayerInfoCard2()
	{
		return playerInfoCard2;
	}
	public AppPokerPlayer getPlayer()
	{
		return player;
	}
	/**
	 * Replaces only the cached player and changes none of the seat's views.
	 */
	public void setPlayer( AppPokerPlayer player )
	{
		this.player = player;
	}
	/**
	 * True when any winner's sequence equals this player's, false for an empty list; the cached
	 * player must be non-null.
	 */
	public boolean isWinner( List<AppPokerWinPlayer> list )
	{
		for( AppPokerWinPlayer item : list )
			if( item.getSequence() == this.player.getSequence() )
				return true;
		
		return false;
	}
}
