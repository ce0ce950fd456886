/*
 * Drives a friends screen with three tabbed panels: accepted friends, incoming friend requests,
 * and friends currently in a game. A subclass calls onLoadFriendList after its layout holding
 * these view ids is set; it wires the tabs and the search box, then fills all three ListViews from
 * one presenter response. The host activity passed in must implement CommonCallBack, and every
 * remove, accept, deny or send-request action waits for its yes/no answer before calling the game
 * server. The invite message and room id saved at load time go into each invitation sent from the
 * online tab. Joining a friend's game may store the table id in a static field on the target
 * screen, starts it, and finishes this one.
 */
package com.calviria.abchamp.app.view.partial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.calviria.abchamp.app.R;
import com.calviria.abchamp.app.action.interfaces.AnyCallbackMessage;
import com.calviria.abchamp.app.action.interfaces.ApiCallBack;
import com.calviria.abchamp.app.action.interfaces.game.CommonCallBack;
import com.calviria.abchamp.app.action.service.ApiService;
import com.calviria.abchamp.app.action.util.CookiesUtil;
import com.calviria.abchamp.app.action.util.ObjectHelper;
import com.calviria.abchamp.app.presenter.ActivityPresenter;
import com.calviria.abchamp.app.presenter.GameAbrActivityPresenter;
import com.calviria.abchamp.app.view.GameAbmActivity;
import com.calviria.abchamp.app.view.GameAbpActivity;
import com.calviria.abchamp.app.view.GameAbrActivity;
import com.calviria.abchamp.app.view.GameCricketActivity;
import com.calviria.abchamp.app.view.GameDragonTigerActivity;
import com.calviria.abchamp.app.view.GameLuckyActivity;
import com.calviria.abchamp.app.view.GamePlayNowActivity;
import com.calviria.abchamp.app.view.GamePokerActivity;
import com.calviria.abchamp.app.view.GameSbActivity;
import com.calviria.abchamp.app.view.GameSevenUpDownActivity;
import com.calviria.abchamp.app.view.GameZeroToNineActivity;
import com.calviria.abchamp.app.view.HomeActivity;
import com.calviria.abchamp.model.enums.GameType;
import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.GameInvite;
import com.calviria.abchamp.model.response.other.UserFriendGame;
import com.calviria.abchamp.model.response.other.UserShortInfo;

import java.util.List;

public class FriendListActivity extends AppCompatActivity {

    private TextView navButtonEdit, navButtonRequest, navButtonFriendOnline;

    private View friendNavBarBodyRequest, friendNavBarBodyEditFriend, friendNavBarBodyFriendOnline;

    private ListView listViewAllMyFriend, listViewAllFriendRequest, listViewAllMyFriendOnline;

    private ActivityPresenter presenter;
    /**
     * The host activity cast to CommonCallBack; it shows every confirmation prompt, and its
     * concrete type decides whether invite buttons show and whether a poker join switches tables
     * in place.
     */
    private CommonCallBack callbackYesOrNo;

    /**
     * Saved by onLoadFriendList and copied into every GameInvite built in the online list; both
     * stay null until that method runs.
     */
    private String inviteRoomId, inviteMessage;

    /**
     * Preconditions: the content view must already contain every id looked up here, or a
     * findViewById result is null and the next call on it throws; activity must implement
     * CommonCallBack, or the cast below throws ClassCastException.
     */
    protected void onLoadFriendList(ActivityPresenter presenter, Activity activity, String inviteMessage, String inviteRoomId ){
        this.inviteRoomId = inviteRoomId;
        this.presenter = presenter;
        this.inviteMessage = inviteMessage;
        callbackYesOrNo = (CommonCallBack) activity;
        //onButtonCreation
        navButtonEdit = findViewById(R.id.navButtonEdit);
        navButtonRequest = findViewById(R.id.navButtonRequest);
        navButtonFriendOnline = findViewById(R.id.navButtonFriendOnline);
        //onBody
        friendNavBarBodyRequest = findViewById(R.id.friendNavBarBodyRequest);
        friendNavBarBodyEditFriend = findViewById(R.id.friendNavBarBodyEditFriend);
        friendNavBarBodyFriendOnline = findViewById(R.id.friendNavBarBodyFriendOnline);

        // These visibilities last only until navItemClick below hides all three bodies again and
        // shows the online panel, which is the tab the screen opens on.
        friendNavBarBodyRequest.setVisibility(View.INVISIBLE);
        friendNavBarBodyEditFriend.setVisibility(View.VISIBLE);
        friendNavBarBodyFriendOnline.setVisibility(View.INVISIBLE);

        listViewAllMyFriend = findViewById(R.id.listViewAllMyFriend);
        listViewAllFriendRequest = findViewById(R.id.listViewAllFriendRequest);
        listViewAllMyFriendOnline = findViewById(R.id.listViewAllMyFriendOnline);

        // Called before the listeners are attached so the online tab also gets the selected
        // background on first display.
        navItemClick(navButtonFriendOnline);

        navButtonEdit.setOnClickListener(this::navItemClick);
        navButtonRequest.setOnClickListener(this::navItemClick);
        navButtonFriendOnline.setOnClickListener(this::navItemClick);

        searchUserByCode();

        // The request list and the search preview share space; the request list shows until a
        // search succeeds, and the cancel button restores it.
        listViewAllFriendRequest.setVisibility(View.VISIBLE);

        findViewById(R.id.findUserPreview).setVisibility(View.GONE);
        findViewById(R.id.cancelFindUserToFriend).setOnClickListener(v -> {
            listViewAllFriendRequest.setVisibility(View.VISIBLE);
            findViewById(R.id.findUserPreview).setVisibility(View.GONE);
        });

        // A single response fills all three lists; each loader returns early on a null list, so a
        // missing part leaves that list's earlier adapter and empty marker unchanged.
        this.presenter.friendListWithRequest(response -> {
            loadAllFriendEdit(response.getFriends());
            loadAllFriendOnline(response.getFriendPlay());
            loadAllFriendRequest(response.getRequest());
        });
    }

    /**
     * Clears the highlight from all three tab buttons, highlights the clicked one, hides all three
     * bodies and shows the body matching the clicked id; a view with any other id gets the
     * highlight while all bodies stay hidden.
     */
    private void navItemClick(View view) {

        navButtonEdit.setBackground( null );
        navButtonRequest.setBackground( null );
        navButtonFriendOnline.setBackground( null );

        view.setBackgroundResource( R.drawable.bg_selected_friend_nav );

        friendNavBarBodyRequest.setVisibility(View.INVISIBLE);
        friendNavBarBodyEditFriend.setVisibility(View.INVISIBLE);
        friendNavBarBodyFriendOnline.setVisibility(View.INVISIBLE);

        if ( view.getId() == R.id.navButtonEdit ){
            friendNavBarBodyEditFriend.setVisibility(View.VISIBLE);
        }else if ( view.getId() == R.id.navButtonRequest ){
            friendNavBarBodyRequest.setVisibility(View.VISIBLE);
        }else if ( view.getId() == R.id.navButtonFriendOnline ){
            friendNavBarBodyFriendOnline.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the empty marker only for a zero-size list and binds a fresh adapter backed by
     * allResults itself, so removing an entry and calling this again redraws the list from the
     * changed data.
     */
    private void loadAllFriendEdit(List<UserShortInfo> allResults){
        if (allResults == null) return;

        findViewById(R.id.listViewAllMyFriendEmpty).setVisibility( allResults.size() == 0 ? View.VISIBLE : View.INVISIBLE );

        listViewAllMyFriend.setAdapter(new ArrayAdapter<UserShortInfo>(this, android.R.layout.simple_list_item_1, allResults) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Each call inflates a new row and ignores convertView, so no recycled row keeps
                // listeners or images from another position.
                UserShortInfo item = allResults.get(position);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.listview_friend_item_delete, parent, false);

                ((TextView) v.findViewById(R.id.userName)).setText( item.getName() );
                ((TextView) v.findViewById(R.id.userAccountCode)).setText( "ID: ".concat( item.getReference() ) );
                ((TextView) v.findViewById(R.id.userBalance)).setText( ObjectHelper.toHumanCR(item.getBalance()) );

                Glide.with(getApplicationContext())
                .load( item.getProfilePicture() ).circleCrop().into((ImageView) v.findViewById(R.id.userImage));

                // After a yes, the entry is removed from the backing list first and the adapter
                // rebuilt, then a GET is sent to the delete endpoint with the friend id; nothing
                // here reads that response, so a failed call leaves the row gone on screen.
                // Example: removing position 1 of three friends leaves two and rebuilds with those
                // two.
                v.findViewById(R.id.deleteFriendButton).setOnClickListener(button -> {
                    callbackYesOrNo.callbackYesOrNo("Do you want to remove this player", result -> {
                        if (result){
                            allResults.remove( position );
                            loadAllFriendEdit(allResults);
                            ApiService.get( null, "https://gameserver.example".concat( "/api/friend-list/delete" ).concat( "/"+ item.getId() ) );
                        }
                    });
                });
                return v;
            }
        });
    }

    /**
     * Same pattern as the friend list, but rows carry invite and join buttons whose visibility
     * depends on the host activity and on the friend's current game type.
     */
    private void loadAllFriendOnline(List<UserFriendGame> allResults){
        if (allResults == null) return;

        findViewById(R.id.listViewAllMyFriendOnlineEmpty).setVisibility( allResults.size() == 0 ? View.VISIBLE : View.INVISIBLE );

        listViewAllMyFriendOnline.setAdapter(new ArrayAdapter<UserFriendGame>(this, android.R.layout.simple_list_item_1, allResults) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                UserFriendGame item = allResults.get(position);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.listview_friend_item_online, parent, false);

                ((TextView) v.findViewById(R.id.userName)).setText( item.getName() );
                ((TextView) v.findViewById(R.id.userBalance)).setText( ObjectHelper.toHumanCR(item.getBalance()) );

                Glide.with( getApplicationContext() ).load( item.getProfilePicture() ).circleCrop().into((ImageView) v.findViewById(R.id.userImage));


                // The invitation carries the stored message and room id plus the signed-in user's
                // info, goes to this friend's id, and the success toast shows right after the call
                // without waiting for any result.
                v.findViewById(R.id.inviteFriendButton).setOnClickListener(button -> {

                    GameInvite gameInvite = new GameInvite();
                    gameInvite.setMessage( inviteMessage );
                    gameInvite.setUserInfo( CookiesUtil.USER_INFO );
                    gameInvite.setRoomId( inviteRoomId );
                    ActivityPresenter.sentInvitation(item.getId(), gameInvite);
                    Toast.makeText(getApplicationContext(), "Invitation send successfully", Toast.LENGTH_SHORT).show();
                });

                // Invite is hidden whenever the host is HomeActivity and shown for every other
                // host; the null-game branch below can still hide it.
                if ( callbackYesOrNo instanceof HomeActivity ) {
                    v.findViewById(R.id.inviteFriendButton).setVisibility(View.INVISIBLE);
                }else {
                    v.findViewById(R.id.inviteFriendButton).setVisibility(View.VISIBLE);
                }

                // A friend with a game type gets a status label from ObjectHelper.gameDis; LOBBY
                // switches the label to the success background and hides join, while any other
                // type keeps join visible.
                if ( item.getGameType() != null ){

                    TextView tvGameStatus = v.findViewById(R.id.userCurrentLobbyStatus);
                    tvGameStatus.setText( ObjectHelper.gameDis(item.getGameType()) );
                    tvGameStatus.setBackgroundResource( R.drawable.button_bg_curve_ep );

                    if ( GameType.LOBBY.name().equals( item.getGameType() ) ){
                        tvGameStatus.setBackgroundResource( R.drawable.button_bg_curve_success );
                        v.findViewById(R.id.joinFriendButton).setVisibility(View.INVISIBLE);
                    }

                    // Game types are compared as enum name strings. Only the Andar Bahar regular,
                    // poker and teen patti branches set a static table id before the screen
                    // starts; the others start their screen with no id, and any unmatched type
                    // falls through to GameAbpActivity.
                    v.findViewById(R.id.joinFriendButton).setOnClickListener(button -> {

                        if ( GameType.ANDER_BAHAR_REGULAR.name().equals( item.getGameType() ) ){

                            GameAbrActivityPresenter.TABLE_ID = item.getGameId();
                            startActivity(new Intent(getApplicationContext(), GameAbrActivity.class));

                        } else if ( GameType.POKER.name().equals( item.getGameType() ) ){

                            GamePokerActivity.POKER_TABLE_ID = item.getGameId();
                            // When the host is already the poker screen, it switches to the
                            // friend's table in place and returns early, so this screen is not
                            // finished and no new activity starts.
                            if ( callbackYesOrNo instanceof GamePokerActivity ){
                                ((GamePokerActivity) callbackYesOrNo).switching();
                                return ;
                            }

                            startActivity(new Intent(getApplicationContext(), GamePokerActivity.class));

                        } else if ( GameType.TEEN_PATTI.name().equals( item.getGameType() ) ){

                            GamePlayNowActivity.PN_TABLE_ID = item.getGameId();
                            startActivity(new Intent(getApplicationContext(), GamePlayNowActivity.class));

                        } else if ( GameType.SIC_BO.name().equals( item.getGameType() ) ){

                            startActivity(new Intent(getApplicationContext(), GameSbActivity.class));

                        } else if ( GameType.LUCKY_7.name().equals( item.getGameType() ) ){

                            startActivity(new Intent(getApplicationContext(), GameLuckyActivity.class));

                        } else if ( GameType.ANDER_BAHAR_MAX.name().equals( item.getGameType() ) ){

                            startActivity(new Intent(getApplicationContext(), GameAbmActivity.class));

                        } else if ( GameType.ZERO_9.name().equals( item.getGameType() ) ){

                            startActivity(new Intent(getApplicationContext(), GameZeroToNineActivity.class));

                        } else if ( GameType.SEVEN_UP_DOWN.name().equals( item.getGameType() ) ){
                            startActivity(new Intent(getApplicationContext(), GameSevenUpDownActivity.class));
                        } else if ( GameType.DRAGON_AND_TIGER.name().equals( item.getGameType() ) ){
                            startActivity(new Intent(getApplicationContext(), GameDragonTigerActivity.class));
                        } else if ( GameType.CRICKET_WAR.name().equals( item.getGameType() ) ){
                            startActivity(new Intent(getApplicationContext(), GameCricketActivity.class));
                        } else {
                            startActivity(new Intent(getApplicationContext(), GameAbpActivity.class));
                        }

                        // Reached by every branch except the in-place poker switch, closing this
                        // screen once the game screen is launched.
                        finish();
                    });
                } else {
                    // With no game type there is nothing to join, and invite is hidden here too,
                    // overriding the host-based visibility set above.
                    v.findViewById(R.id.joinFriendButton).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.inviteFriendButton).setVisibility(View.INVISIBLE);
                }

                return v;
            }
        });
    }

    /**
     * Unlike the other two loaders, this one never touches an empty marker; it binds rows with
     * accept and deny buttons to the backing list.
     */
    private void loadAllFriendRequest(List<UserShortInfo> allResults){
        if (allResults == null) return;

        listViewAllFriendRequest.setAdapter(new ArrayAdapter<UserShortInfo>(this, android.R.layout.simple_list_item_1, allResults) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                UserShortInfo item = allResults.get(position);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.listview_friend_item_request, parent, false);

                ((TextView) v.findViewById(R.id.userName)).setText( item.getName() );
                ((TextView) v.findViewById(R.id.userAccountCode)).setText( "ID: ".concat( item.getReference() ) );
                ((TextView) v.findViewById(R.id.userBalance)).setText( ObjectHelper.toHumanCR(item.getBalance()) );

                Glide.with( getApplicationContext() ).load( item.getProfilePicture() ).circleCrop().into((ImageView) v.findViewById(R.id.userImage));

                // Accept and deny both remove the row and rebuild before sending a GET to the same
                // save endpoint with the user id; deny differs only by the added type=deny query
                // parameter.
                v.findViewById(R.id.acceptFriendButton).setOnClickListener(button -> {
                    callbackYesOrNo.callbackYesOrNo("Do you want to add this player", result -> {
                        if (result){
                            allResults.remove( position );
                            loadAllFriendRequest(allResults);
                            ApiService.get( null, "https://gameserver.example".concat( "/api/friend-list/save" ).concat( "/"+ item.getId() ) );
                        }
                    });
                });

                v.findViewById(R.id.denyFriendButton).setOnClickListener(button -> {
                    callbackYesOrNo.callbackYesOrNo("Do you want to deny this player", result -> {
                        if (result){
                            allResults.remove( position );
                            loadAllFriendRequest(allResults);
                            ApiService.get( null, "https://gameserver.example".concat( "/api/friend-list/save" ).concat( "/"+ item.getId() ).concat("?type=deny") );
                        }
                    });
                });

                return v;
            }
        });
    }


    /**
     * Sets up the search button; its tag works as a busy flag, and a click while the tag is
     * non-null does nothing, so only one lookup runs at a time.
     */
    private void searchUserByCode(){

        findViewById(R.id.searchFriendButton).setOnClickListener(v -> {

            // a non-null tag on the button marks a search still in progress
            if ( findViewById(R.id.searchFriendButton).getTag() == null ){

                TextView tv = findViewById(R.id.friendSearchTextView);

                // The code must be longer than three characters: "1234" starts a lookup, while
                // "123" only shows the invalid-code toast.
                if ( tv.getText().length() > 3 ){

                    // Marks a search in progress; both callbacks below clear the tag on the UI
                    // thread so another search can start whether the lookup found someone or
                    // failed.
                    findViewById(R.id.searchFriendButton).setTag( true );

                    // Hands the typed text to the presenter's user lookup; get receives the result
                    // and message receives a text reply, and each one moves its UI work onto the
                    // main thread through presenter.ui.
                    presenter.user(new AnyCallbackMessage<AppUserInfo>() {
                        @Override
                        public void get(AppUserInfo userInfo) {
                            presenter.ui(() -> {
                                findViewById(R.id.searchFriendButton).setTag( null );

                                // A null result or the signed-in user's own id counts as not
                                // found, so users cannot send a request to themselves and the
                                // preview stays hidden.
                                if ( userInfo == null || userInfo.getId().equals( CookiesUtil.USER_ID) ){
                                    Toast.makeText(FriendListActivity.this, "User not found", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Shows the found user in the preview panel in place of the
                                // request list until cancel is pressed.
                                findViewById(R.id.findUserPreview).setVisibility(View.VISIBLE);
                                listViewAllFriendRequest.setVisibility(View.INVISIBLE);

                                ((TextView) findViewById(R.id.findUserPreview).findViewById(R.id.searchPlayerId)).setText(  userInfo.getName() );
                                ((TextView) findViewById(R.id.findUserPreview).findViewById(R.id.userBalance)).setText(  ObjectHelper.toHumanCR( userInfo.getBalance() ) );

                                Glide.with( getApplicationContext() ).load( userInfo.getProfilePicture() ).circleCrop().into((ImageView) findViewById(R.id.findUserPreview).findViewById(R.id.searchUserImage));

                                // The confirm listener is set again on every successful search, so
                                // it always captures the latest userInfo.
                                findViewById(R.id.findUserPreview).findViewById(R.id.confirmFindUserToFriend).setOnClickListener(button -> {
                                    callbackYesOrNo.callbackYesOrNo("Do you want to send request", result -> {
                                        if (result) {
                                            if ( userInfo.getId().equals( CookiesUtil.USER_ID) == false ){
                                                // Sends a POST with an empty JSON object body to the
                                                // request endpoint for the found user's id; both
                                                // result callbacks post their toast through
                                                // presenter.ui.
                                                ApiService.post(new ApiCallBack<String>(String.class) {
                                                    @Override
                                                    public void onSuccess(String data) {
                                                        presenter.ui(() -> {
                                                            Toast.makeText(FriendListActivity.this, "Friend request send successfully", Toast.LENGTH_SHORT).show();
                                                        });
                                                    }
                                                    @Override
                                                    public void onError(String data) {
                                                        presenter.ui(() -> {
                                                            Toast.makeText(FriendListActivity.this, "Failed to send request", Toast.LENGTH_SHORT).show();
                                                        });
                                                    }
                                                }, "https://gameserver.example".concat( "/api/friend-list/request" ).concat( "/"+ userInfo.getId() ), "{}" );
                                            } else {
                                                Toast.makeText(FriendListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                });
                            });
                        }

                        @Override
                        public void message(String res) {
                            presenter.ui(() -> {
                                findViewById(R.id.searchFriendButton).setTag( null );
                                // Shows the text passed to message; concatenating with an empty
                                // string turns a null reply into the text "null" instead of
                                // throwing.
                                Toast.makeText( FriendListActivity.this,""+res, Toast.LENGTH_SHORT).show();
                            });
                        }
                    }, tv.getText().toString() );
                } else {
                    // The tag is already null on this path, so the busy flag stays cleared after
                    // an invalid code.
                    findViewById(R.id.searchFriendButton).setTag( null );
                    Toast.makeText(this, "Invalid user code", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
