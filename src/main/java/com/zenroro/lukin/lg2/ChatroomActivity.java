/*
 * Shows one two-person chat from the Realtime Database in a ChatKit list and sends text and image
 * messages into it. The chat comes from Base.lastChat and the signed-in user from Base.user, and
 * both are read while the activity is constructed. A live child listener feeds in the newest
 * messages. Scrolling up pages in older ones, using the timestamp and key of the oldest loaded
 * message as the bound. Sending writes to Messages/<chatid> and to both users' Chats entries, and
 * the new message then reaches the list through the live listener. Images go through the picker,
 * are uploaded to Storage, and their download URLs are sent as message text.
 */
package com.zenroro.lukin.lg2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zenroro.lukin.lg2.Utils.Base;
import com.zenroro.lukin.lg2.Utils.ImgProcess;
import com.zenroro.lukin.lg2.Utils.MessageforFirebase;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Date;

public class ChatroomActivity extends AppCompatActivity {

    /**
     * Author of the outgoing bubbles. It is built from Base statics in a field initializer, so
     * Base.user must already be set (LoginActivity sets it) before this activity is instantiated,
     * or construction throws.
     */
    private Author sender=new Author(Base.user.getUid(),Base.name,Base.photourl);
    /**
     * Every message whose sender_id is not the signed-in uid is shown as this author, the other
     * person of Base.lastChat, so a chat only ever shows these two authors.
     */
    private Author receiver=new Author(Base.lastChat.getFrom(),Base.lastChat.getFromname(),Base.lastChat.getUrl());
    //timestamp and key of the oldest loaded message, end point for loading older messages
    private int refreshts=Integer.MAX_VALUE;
    private String refreshkey;
    /**
     * The listener on the newest messages, removed when this screen is destroyed.
     */
    private ChildEventListener newmessages;
    /**
     * Passed to the picker as its preselected images. onActivityResult works on the list returned
     * in the result intent, not on this field.
     */
    private ArrayList<Image> images=new ArrayList<Image>();

    //預設進來抓最後六筆
    final DatabaseReference mychat=FirebaseDatabase.getInstance().getReference().child("Messages").child(Base.lastChat.getChatid());
    /**
     * Per-user chat list: Chats/<uid>/<other uid> holds chatid/<chatid> = "true", lastmessage and
     * a timestamp in seconds. Every send writes both directions so each participant's list shows
     * the chat.
     */
    final DatabaseReference firebasechatref= FirebaseDatabase.getInstance().getReference().child("Chats");
    /**
     * The adapter calls this for avatars and for image messages. Picasso fetches each URL
     * asynchronously into the given view.
     */
    ImageLoader imageLoader=new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView, String url) {
            Picasso.get().load(url).into(imageView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom);

        MessagesList messagesList=findViewById(R.id.messagesList);
        MessageInput input = findViewById(R.id.input);

        // The adapter compares each message's author id with this uid to decide which messages are
        // drawn as outgoing.
        final MessagesListAdapter adapter=new MessagesListAdapter(Base.user.getUid(),imageLoader);
        messagesList.setAdapter(adapter);
        // Copies the message text to the clipboard. For an image message that text is its download
        // URL, so the URL is what gets copied.
        adapter.setOnMessageLongClickListener(new MessagesListAdapter.OnMessageLongClickListener<Message>() {
            @Override
            public void onMessageLongClick(Message message) {
                ClipboardManager clipboardManager =(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData=ClipData.newPlainText("Label",message.getText());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(),"文字/圖片已複製",Toast.LENGTH_LONG).show();
            }
        });

        // This query stays attached. It first delivers the six newest messages in ascending
        // timestamp order, then each newly pushed message, including the ones this screen sends.
        // addToStart puts each at the newest end, so the first six end up in order and the list
        // scrolls to new arrivals.
        newmessages=mychat.orderByChild("timestamp").limitToLast(6).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                MessageforFirebase message;
                message=dataSnapshot.getValue(MessageforFirebase.class);
                // Only a timestamp older than the current bound moves it. Later live messages are
                // newer or come after it in key order, and leave it unchanged.
                if (refreshts>message.getTimestamp()){
                    refreshts=message.getTimestamp();
                    refreshkey=dataSnapshot.getKey();
                }
                Message adddata;
                if(message.getSender_id().equals(Base.user.getUid())){
                    adddata= new Message(sender,message.getMessage(),message.getTimestamp());
                }else{
                    adddata= new Message(receiver,message.getMessage(),message.getTimestamp());
                }
                adapter.addToStart(adddata,true);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The adapter calls this when the user scrolls to the oldest loaded message, and each call
        // issues one single read below the current bound.
        adapter.setLoadMoreListener(new MessagesListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // endAt with the oldest shown message's timestamp and key is inclusive, so it
                // comes back last and is skipped; older messages of the same second still come.
                // Up to 10 older messages come back per scroll.
                mychat.orderByChild("timestamp").endAt(refreshts,refreshkey).limitToLast(11).addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Filled in query order, so the oldest message of the page is at
                                // index 0.
                                ArrayList<Message> temp=new ArrayList<Message>();
                                String oldestkey=null;
                                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                                    // Skips the bound message itself, which is already on screen.
                                    if(snapshot.getKey().equals(refreshkey)){
                                        continue;
                                    }
                                    // The first kept key belongs to temp.get(0), which makes it
                                    // the key half of the next bound.
                                    if(oldestkey==null){
                                        oldestkey=snapshot.getKey();
                                    }
                                    MessageforFirebase tempmessage=snapshot.getValue(MessageforFirebase.class);
                                    Message adddata;
                                    if(tempmessage.getSender_id().equals(Base.user.getUid())){
                                        adddata=new Message(sender,tempmessage.getMessage(),tempmessage.getTimestamp());
                                    }else{
                                        adddata=new Message(receiver,tempmessage.getMessage(),tempmessage.getTimestamp());
                                    }
                                    temp.add(adddata);
                                }
                                // An empty page leaves the bound as it is, so the next scroll
                                // repeats the same query.
                                if (!temp.isEmpty()){
                                    // Children arrive in ascending timestamp order, so index 0 is
                                    // the oldest. The next page ends at it.
                                    refreshts=temp.get(0).getTs();
                                    refreshkey=oldestkey;
                                    // With reverse set, the ascending page is flipped to
                                    // newest-first before it is appended at the old end of the
                                    // list, so it joins up with the current oldest message.
                                    adapter.addToEnd(temp,true);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        }
                );
            }
        });


        input.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                //send message

                try {
                    // The timestamp is seconds cast to int, e.g. 1700000123456 ms becomes
                    // 1700000123. The pushed child appears in the list through the live listener,
                    // not by adding it here. The chat-list writes below mark the chat id under
                    // both users and give each side the sent text as lastmessage.
                    mychat.push().setValue(new MessageforFirebase(Base.user.getUid(),Base.name,input.toString(),(int) (System.currentTimeMillis()/1000L)));
                    //for sender
                    firebasechatref.child(Base.user.getUid()).child(Base.lastChat.getFrom()).child("chatid").child(Base.lastChat.getChatid()).setValue("true");
                    //for receiver
                    firebasechatref.child(Base.lastChat.getFrom()).child(Base.user.getUid()).child("chatid").child(Base.lastChat.getChatid()).setValue("true");

                    //for sender
                    //record sender & receiver chatlist
                    firebasechatref.child(Base.user.getUid()).child(Base.lastChat.getFrom()).child("lastmessage").setValue(input.toString());
                    // Each currentTimeMillis call is separate, so near a second boundary the
                    // chat-list timestamps can differ by one second from the message timestamp.
                    firebasechatref.child(Base.user.getUid()).child(Base.lastChat.getFrom()).child("timestamp").setValue(System.currentTimeMillis()/1000L);
                    //for receiver
                    firebasechatref.child(Base.lastChat.getFrom()).child(Base.user.getUid()).child("lastmessage").setValue(input.toString());
                    firebasechatref.child(Base.lastChat.getFrom()).child(Base.user.getUid()).child("timestamp").setValue(System.currentTimeMillis()/1000L);
                }catch (Exception e){
                    // The catch reports any exception thrown while building or issuing these
                    // writes. Write results arrive asynchronously as Tasks, and none of them are
                    // observed here.
                    Toast.makeText(getApplicationContext(),"Internet error",Toast.LENGTH_SHORT).show();
                    Log.d("tag",e.getMessage().toString());
                }
                // Returning true lets MessageInput clear the typed text.
                return true;
            }
        });

        input.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                cameracallback();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Detaching stops the live query from adding messages to the adapter of a destroyed
        // screen.
        mychat.removeEventListener(newmessages);
        super.onDestroy();
    }

    private void cameracallback(){
        // Opens the picker in multiple mode with at most 5 images plus a camera button. The picked
        // images come back to onActivityResult.
        ImagePicker.with(this)
                .setToolbarColor("#212121")
                .setStatusBarColor("#000000")
                .setToolbarTextColor("#FFFFFF")
                .setToolbarIconColor("#FFFFFF")
                .setProgressBarColor("#4CAF50")
                .setBackgroundColor("#212121")
                .setCameraOnly(false)               //camera only or not
                .setMultipleMode(true)              //single image or multiple images
                .setFolderMode(false)               //folder mode
                .setShowCamera(true)                //show camera button
                .setFolderTitle("Albums")           //folder selection title
                .setImageTitle("Galleries")         //image selection title
                .setDoneTitle("Send")                  //done button text
                .setLimitMessage("")                //limit messgage
                .setMaxSize(5)                      //max images can be selected
                .setSavePath("Lukin")               //image save path
                .setSelectedImages(images)          //selected images
                .setAlwaysShowDoneButton(true)      //depend your ui
                .setKeepScreenOn(true)              //keep screen on or off when using camera
                .start();                           //start image picker activity with request code
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //camera callback
        if ( requestCode==100 && resultCode == RESULT_OK && data != null) {
            // Images returned by the picker. Each one is compressed, uploaded and sent as its own
            // message.
            ArrayList<Image> imagesci=data.getParcelableArrayListExtra("ImagePickerImages");
            if (!imagesci.isEmpty()){
                Toast.makeText(getApplicationContext(),"上傳中",Toast.LENGTH_SHORT).show();
                // Images are stored under Chat/<chatid>/<send time in ms> in Storage.
                final StorageReference reference= FirebaseStorage.getInstance().getReference().child("Chat").child(Base.lastChat.getChatid());
                for (int i=0;i<imagesci.size();i++){
                    // The send time names the file and, divided by 1000, becomes the message
                    // timestamp, e.g. 1700000123456 ms gives 1700000123 s.
                    final Long sendtime=System.currentTimeMillis();
                    // The upload sends the URI returned by ImgProcess.newcompressUri for the
                    // image, not the picked image's own path.
                    Uri compressuri=ImgProcess.newcompressUri(imagesci.get(i),getApplicationContext());
                    // The steps run in a chain: upload the file, then fetch its download URL, then
                    // push a message whose text is that URL. An upload failure shows a toast.
                    reference.child(String.valueOf(sendtime)).putFile(compressuri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                            reference.child(String.valueOf(sendtime)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>(){
                                @Override
                                public void onSuccess(Uri downloadphotoUrl) {
                                    // getImageUrl later recognises this URL text as a Storage URL,
                                    // so the list renders the message as an image. Each side's
                                    // chat list gets its own placeholder lastmessage, and the
                                    // timestamp reuses the send time.
                                    mychat.push().setValue(new MessageforFirebase(Base.user.getUid(),Base.name,downloadphotoUrl.toString(),(int) (sendtime/1000L)));
                                    //for sender
                                    firebasechatref.child(Base.user.getUid()).child(Base.lastChat.getFrom()).child("lastmessage").setValue("you sent an image...");
                                    firebasechatref.child(Base.user.getUid()).child(Base.lastChat.getFrom()).child("timestamp").setValue(sendtime/1000L);
                                    firebasechatref.child(Base.user.getUid()).child(Base.lastChat.getFrom()).child("chatid").child(Base.lastChat.getChatid()).setValue("true");
                                    //for receiver
                                    firebasechatref.child(Base.lastChat.getFrom()).child(Base.user.getUid()).child("lastmessage").setValue(Base.name+":sent an image...");
                                    firebasechatref.child(Base.lastChat.getFrom()).child(Base.user.getUid()).child("timestamp").setValue(sendtime/1000L);
                                    firebasechatref.child(Base.lastChat.getFrom()).child(Base.user.getUid()).child("chatid").child(Base.lastChat.getChatid()).setValue("true");
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(getApplicationContext(),"上傳失敗，請檢查網路連線",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Clears the returned list after every upload has been started. Each upload
                // already holds its own URI and send time.
                imagesci.clear();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ChatKit user. Its id is compared with the adapter's sender id to place the bubble, and its
     * avatar URL is loaded through imageLoader.
     */
    public class Author implements IUser{
        private String id;
        private String name;
        private String avatar;

        public Author(String id,String name,String url){
            this.id=id;
            this.name=name;
            this.avatar=url;
        }
        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getAvatar() {
            return this.avatar;
        }
    }

    /**
     * ChatKit message built from a stored MessageforFirebase. ts is kept in seconds so onLoadMore
     * can take paging bounds from it.
     */
    public class Message implements IMessage, MessageContentType.Image{
        private Author author;
        private String text;
        private Date createdate;
        private String id;
        private int ts;
        public Message(Author author,String text,int ts){
            this.author=author;
            this.id=author.id;
            this.text=text;
            this.ts=ts;
            // Appending "000" turns seconds into milliseconds: ts 1700000123 becomes 1700000123000
            // for the Date.
            Long t=new Long(String.valueOf(ts)+"000");
            createdate=new Date(t);
        }
        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public String getText() {
            return this.text;
        }

        @Override
        public Author getUser() {
            return this.author;
        }

        @Override
        public Date getCreatedAt() {
            return this.createdate;
        }

        /**
         * onLoadMore reads this from the oldest message of a page to set the next bound.
         */
        public int getTs(){
            return this.ts;
        }

        @Nullable
        @Override
        public String getImageUrl() {
            // Only http or https text that contains the Firebase Storage host counts as an image.
            // Any other text returns null, and ChatKit then shows the message as plain text.
            if (URLUtil.isHttpsUrl(this.text) || URLUtil.isHttpUrl(this.text)) {
                if (this.text.contains("firebasestorage.googleapis.com/")) {
                    return this.text;
                }
            }
            return null;
        }

    }
}
