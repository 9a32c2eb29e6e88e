/*
 * Lets the user change their nickname, birthday and avatar, and log out. Each change is shown on
 * screen at once and sent through NicknameApi, BirthdayApi or AvatarApi; successful replies update
 * the account held by AccountManager. The avatar flow is a chain of activity results: camera
 * (request 1) or gallery (request 2) leads to the crop activity (request 3), whose output file is
 * uploaded. isCameraCapture, set when the flow starts, chooses which of two fixed files holds the
 * image. The nickname is edited in NameChangeActivity (request 5), and the birthday in a
 * DatePicker popup.
 */
package cn.dordetia.android.client;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dordetia.android.client.api.AvatarApi;
import cn.dordetia.android.client.api.BirthdayApi;
import cn.dordetia.android.client.api.NicknameApi;
import cn.dordetia.android.client.api.UserInfo;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.pay.PayHelper;
import cn.dordetia.android.client.util.PermissionUtils;
import cn.dordetia.android.client.view.DatePicker;
import cn.dordetia.android.client.view.transform.CircleTransform;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;

public class InfoSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout nameUpdateLayout;
    private RelativeLayout photoUpdateLayout;
    private RelativeLayout birthdayUpdateLayout;
    private TextView nameView;
    private TextView birthdayView;
    private Button exitButton;
    private Button choosePhotoButton;
    private Button takePhotoButton;
    private Button cancelButton;
    /**
     * Set by openCamera (true) and openGallery (false), then read by cropImage and by the request
     * 3 result to pick between avatarFile and croppedFile.
     */
    private boolean isCameraCapture;
    private PopupWindow photoPopup;
    private PopupWindow timePopup;
    private ImageView avatarView;
    /**
     * After a camera capture this URI is both the photo's target and the crop output, so the
     * cropped image replaces the raw photo in avatarFile.
     */
    private Uri cameraUri;
    /**
     * Crop output for images picked from the gallery; it points at croppedFile.
     */
    private Uri cropUri;
    private File avatarFile;

    private File croppedFile;

    private String newName;

    private PayHelper progressTracker = new PayHelper();
    /**
     * Built by dateListener as year.month.day with no zero padding, and null until the picker
     * first reports a change.
     */
    private String birthday;
    private DatePicker datePicker;
    private TextView timeOkView;
    private TextView timeCancelView;
    private Calendar calendar;
    private AccountManager userSession;


    private void initAvatarFiles() {
        avatarFile = new File(FileUtils.getAppDir(this), "user-avatar.jpg");
        cameraUri = Uri.fromFile(avatarFile);
        croppedFile = new File(FileUtils.getAppDir(this), "user-avatar1.jpg");
        cropUri = Uri.fromFile(croppedFile);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitleEnabled(true);
        super.setContentView(getLayoutInflater().inflate(R.layout.layout_setting_info, null, false), null);
        setTitle2("设置");
        setRightText("");

        userSession = AccountManager.getInstance();
        calendar = Calendar.getInstance();
        System.out.println("测试Id:" + userSession.loadAccount().id);
        initAvatarFiles();
        nameUpdateLayout = (RelativeLayout) findViewById(R.id.name_update);
        photoUpdateLayout = (RelativeLayout) findViewById(R.id.photo_update);
        birthdayUpdateLayout = (RelativeLayout) findViewById(R.id.birthday_update);
        nameView = (TextView) this.findViewById(R.id.name);
        birthdayView = (TextView) findViewById(R.id.birthday);
        exitButton = (Button) findViewById(R.id.exit);
        avatarView = (ImageView) this.findViewById(R.id.image_small);
        nameView.setText(userSession.loadAccount().nickName);
        // A null or empty stored birthday shows 1990.1.1, the same default the OK button uses when
        // the picker was never moved.
        if (TextUtils.isEmpty(userSession.loadAccount().birthday)) {
            birthdayView.setText("1990.1.1");
        } else {
            birthdayView.setText(userSession.loadAccount().birthday);
        }

        // A null avatar loads the bundled image directly; a non-null one that fails to load falls
        // back to that same image through error().
        if (userSession.loadAccount().getAvatar() != null) {
            Picasso.with(this).load(userSession.loadAccount().getAvatar())
                    .transform(new CircleTransform()).error(R.drawable.mine_head_small).into(avatarView);
        } else {
            Picasso.with(this).load(R.drawable.mine_head_small).transform(new CircleTransform())
                    .into(avatarView);
        }
        exitButton.setOnClickListener(this);
        nameUpdateLayout.setOnClickListener(this);
        birthdayUpdateLayout.setOnClickListener(this);
        photoUpdateLayout.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.photo_update: {
                // The exit button stays hidden while the popup is open, and DismissListener brings
                // it back.
                exitButton.setVisibility(View.GONE);
                @SuppressLint("InflateParams")
                View view1 = LayoutInflater.from(InfoSettingActivity.this).inflate(R.layout.layout_choose_photo, null);
                takePhotoButton = (Button) view1.findViewById(R.id.take_photo);
                choosePhotoButton = (Button) view1.findViewById(R.id.choose_photo);
                cancelButton = (Button) view1.findViewById(R.id.cancel);
                photoPopup = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                photoPopup.setContentView(view1);
                photoPopup.setFocusable(true);
                photoPopup.setOutsideTouchable(true);
                // The background drawable, together with setOutsideTouchable, lets a tap outside
                // close the popup, and that dismissal also runs DismissListener.
                photoPopup.setBackgroundDrawable(new BitmapDrawable());
                photoPopup.showAtLocation(photoUpdateLayout, Gravity.BOTTOM, 0, 0);
                setWindowAlpha(0.5f);
                photoPopup.setOnDismissListener(new DismissListener());
                takePhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When hasPermission returns false nothing opens here; openCamera is also
                        // reached from onRequestPermissionsResult with request code 0.
                        if (PermissionUtils.hasPermission(InfoSettingActivity.this)) {
                            openCamera();
                        }
                    }
                });
                choosePhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGallery();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoPopup.dismiss();
                    }
                });
            }
            break;
            case R.id.name_update: {
                Intent intent = new Intent(InfoSettingActivity.this, NameChangeActivity.class);
                // getText() returns a CharSequence, so the extra is stored as one; the edited name
                // comes back under request 5 as the string extra name.
                intent.putExtra("name", nameView.getText());
                startActivityForResult(intent, 5);
            }
            break;
            case R.id.birthday_update: {

                @SuppressLint("InflateParams")
                View view1 = View.inflate(this, R.layout.layout_select_time, null);
                datePicker = (DatePicker) view1.findViewById(R.id.dp_year);
                timeOkView = (TextView) view1.findViewById(R.id.tv_ok);
                timeCancelView = (TextView) view1.findViewById(R.id.tv_cancel);
                datePicker.setOnChangeListener(dateListener);
                timePopup = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                timePopup.setContentView(view1);
                timePopup.setFocusable(true);
                timePopup.showAtLocation(birthdayUpdateLayout, Gravity.BOTTOM, 0, 0);
                timeOkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (birthday == null || birthday.isEmpty()) {
                            birthday = "1990.1.1";
                        }
                        birthdayView.setText(birthday);
                        // updateBirthday reads the birthday field, so the default must be applied
                        // before this call.
                        updateBirthday();
                        timePopup.dismiss();
                    }
                });
                timeCancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePopup.dismiss();
                    }
                });

            }
            break;
            case R.id.exit: {

                // Confirming clears the stored account and starts LoginActivity with NEW_TASK and
                // CLEAR_TASK, which removes every activity already in the task, including the home
                // screen.
                CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(InfoSettingActivity.this);
                dialogBuilder.setMessage("是否确定退出？");
                dialogBuilder.setTitleHidden(false);
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        InfoSettingActivity.this.userSession.clear();
                        Intent intent = new Intent(InfoSettingActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Reports every change from the picker. For example, year 1995, month 7 and day 3 give
     * 1995.7.3.
     */
    DatePicker.OnDateChangeListener dateListener = new DatePicker.OnDateChangeListener() {

        @Override
        public void onDateChanged(int year, int month, int day) {
            birthday = String.valueOf(year) + "." + String.valueOf(month) + "." + String.valueOf(day);
        }

    };

    /**
     * Exactly 1.0f clears FLAG_DIM_BEHIND and any other value adds it. The changed attributes only
     * take effect through setAttributes.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        if (alpha == 1.0f) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(params);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && data != null) {
            Uri url;
            photoPopup.dismiss();
            if (Build.VERSION.SDK_INT < 24) {
                url = Uri.parse("file:///" + FilePathResolver.resolvePath(this, data.getData()));
            } else {
                url = data.getData();
            }
            if (url != null) {
                cropImage(url);
            } else {
                Toast.makeText(this, "没有得到相册图片", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            photoPopup.dismiss();
            cropImage(cameraUri);
            Log.v("devuser", String.valueOf(avatarFile.length()));

        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // This matches the EXTRA_OUTPUT chosen in cropImage: camera crops overwrite
            // avatarFile, and gallery crops go into croppedFile.
            if (isCameraCapture) {
                uploadAvatar(avatarFile);
            } else {
                uploadAvatar(croppedFile);
            }
        } else if (requestCode == 5 && data != null && data.getStringExtra("name") != null) {


            newName = data.getStringExtra("name");
            nameView.setText(newName);

            updateNickname();
        }


    }

    /**
     * Sends newName. On error a toast appears only when the server returned a message; it uses the
     * application context rather than this activity.
     */
    private void updateNickname() {

        NicknameApi.updateNickname(newName, new ResultCallback<UserInfo>() {


            @Override
            public void onError(ApiClient client, ApiError error) {

                if (error != null && !TextUtils.isEmpty(error.message)) {
                    Toast.makeText(App.getInstance(), error.message, Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onSuccess(ApiClient client, UserInfo result) {
                cn.dordetia.android.client.model.UserInfo userInfo = new cn.dordetia.android.client.model.UserInfo();
                // The server response becomes the stored account, keeping the saved user.
                userInfo.fillFrom(userInfo, result);
                userSession = AccountManager.getInstance();
                // setUser copies the user part of the currently stored account into the new object
                // before it is saved.
                userInfo.setUser(userSession.loadAccount().getUser());

                userSession.saveAccount(userInfo);


            }
        });


    }

    /**
     * birthdayView already shows the new value before this call, so on failure only the screen has
     * it; AccountManager is updated only on success.
     */
    private void updateBirthday() {
        BirthdayApi.updateBirthday(birthday, new ResultCallback<Void>() {
            @Override
            public void onError(ApiClient client, ApiError error) {
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    Toast.makeText(App.getInstance(), error.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ApiClient client, Void result) {
                userSession.setBirthday(birthday);

            }
        });
    }

    /**
     * Runs for every dismissal of the photo popup, whether by cancel, an outside tap or the
     * dismiss after a result, and undoes the 0.5 dimming.
     */
    class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
            exitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both branches write the photo to cameraUri under request code 1. The non-MIUI branch also
     * adds a read-URI grant and an orientation extra of 0.
     */
    private void openCamera() {
        isCameraCapture = true;
        if (RomUtils.getRomName() == RomUtils.SYS_MIUI) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 1);

        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Starts a picker for any image type under request code 2; the chosen image's URI comes back
     * in data.
     */
    private void openGallery() {
        isCameraCapture = false;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * The local file appears at once as the circular preview. On success the reply is merged into
     * the stored account the same way as in updateNickname; on failure only a toast appears and
     * the preview is left as it is.
     */
    private void uploadAvatar(File file) {
        Picasso.with(this).load(file).transform(new CircleTransform()).into(avatarView);
        AvatarApi.uploadAvatar(file, new ResultCallback<UserInfo>() {
            @Override
            public void onError(ApiClient client, ApiError error) {
                Toast.makeText(InfoSettingActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ApiClient client, UserInfo result) {
                cn.dordetia.android.client.model.UserInfo userInfo = new cn.dordetia.android.client.model.UserInfo();
                userInfo.fillFrom(userInfo, result);
                userSession = AccountManager.getInstance();
                userInfo.setUser(userSession.loadAccount().getUser());
                userSession.saveAccount(userInfo);
            }
        });

    }

    /**
     * Asks the crop activity for a 1:1 square, scaled to 375 by 375 and written as JPEG to the URI
     * given in EXTRA_OUTPUT; the result comes back as request 3.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 375);
        intent.putExtra("outputY", 375);
        if (isCameraCapture) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        }
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        startActivityForResult(intent, 3);
    }

    /**
     * For request code 0 the camera opens only when at least one result came back and the first
     * was granted, so a denial or an empty array does nothing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
