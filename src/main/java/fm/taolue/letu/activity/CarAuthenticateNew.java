/*
 * Collects a vehicle's certification details and submits them with a licence photo. Clicks are
 * dispatched from one onClick, including the buttons of the photo-source dialog, to pickers: a
 * plate-prefix grid dialog, a date picker, the CarBrand screen (request 21), and gallery or
 * camera. Those pickers fill the views and the fields carBrandStr, carModelStr, year/month/day and
 * cameraFileName. onActivityResult routes each returned result by request code, and picked or
 * captured photos go through CompressImgAsync, which sets compressFileStr. commit validates
 * everything in a fixed order and posts a multipart request; on a server result of 1 it sets
 * result code 11 and finishes.
 */
package fm.taolue.letu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.CapitalGridAdapter;
import fm.taolue.letu.album.ImagePagerActivity;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.object.DateEntity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.DateComputeUtils;
import fm.taolue.letu.util.DateSelectUtils;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view, including the buttons inside the photo-source dialog, uses this activity
 * as its listener, so onClick is the single dispatch point.
 */
public class CarAuthenticateNew extends BaseActivity implements View.OnClickListener {

    private ImageView backBt;
    private TextView capital;
    private TextView dateTt;
    private LinearLayout modelLayout;
    private TextView carModel;
    private EditText carNum;
    private EditText frameNum;
    private EditText engineNum;
    private TextView driveImg;
    private TextView questionFrame;
    private TextView questionEngine;
    private TextView questionReg;
    private ImageView questionDrive;
    private TextView commit;

    /**
     * questionDialog is created once in initUI and reused by showTips; selectDialog is rebuilt on
     * every showImageDialog call.
     */
    private Dialog questionDialog;
    private Dialog selectDialog;

    private DateComputeUtils dateComputeUtils;
    private Calendar calendar;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct from the literal 21 used for the model picker.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_CROP_REQUEST = 0xa2;
    /**
     * Set just before the camera is launched and read back in onActivityResult to find the
     * captured file, so it must survive between the two calls.
     */
    private String cameraFileName;
    private String cropFileName;

    /**
     * Path of the compressed licence photo; empty until CompressImgAsync succeeds, and commit
     * refuses to submit while it is empty or the file is gone.
     */
    private String compressFileStr;

    /**
     * Last picked registration date, with month 1-based; year stays 0 until the user picks a date,
     * which selectDateDialog uses to decide whether to preselect today.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Single-character plate prefixes, shown in the 8-column picker grid and prepended to the
     * typed plate number when submitting.
     */
    private final String capitalStrs[] = {"皖","澳","京","闽","甘","粤","桂","贵","琼","冀","豫","黑","鄂","湘",
            "吉","苏","赣","辽","蒙","宁","青","鲁","晋","陕","沪","川","台","津","藏","港","新","云","浙","渝"};

    /**
     * Both come back from the CarBrand screen; commit sends them joined by a space, and an empty
     * model blocks submission.
     */
    private String carBrandStr;
    private String carModelStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_authenticate_new);
        initUI();
    }

    /**
     * Must run after setContentView, since every view is looked up by id from the inflated layout.
     */
    private void initUI() {
        backBt = (ImageView) findViewById(R.id.backBt);
        capital = (TextView) findViewById(R.id.capital);
        dateTt = (TextView) findViewById(R.id.date);
        modelLayout = (LinearLayout) findViewById(R.id.model_layout);
        carModel = (TextView) findViewById(R.id.car_model);
        carNum = (EditText) findViewById(R.id.car_num);
        frameNum = (EditText) findViewById(R.id.frame_num);
        engineNum = (EditText) findViewById(R.id.engine_num);
        driveImg = (TextView) findViewById(R.id.drive_img);
        questionFrame = (TextView) findViewById(R.id.question_frame);
        questionEngine = (TextView) findViewById(R.id.question_engine);
        questionReg = (TextView) findViewById(R.id.question_reg);
        questionDrive = (ImageView) findViewById(R.id.question_drive);
        commit = (TextView) findViewById(R.id.commit);

        backBt.setOnClickListener(this);
        capital.setOnClickListener(this);
        dateTt.setOnClickListener(this);
        modelLayout.setOnClickListener(this);
        driveImg.setOnClickListener(this);
        questionFrame.setOnClickListener(this);
        questionEngine.setOnClickListener(this);
        questionReg.setOnClickListener(this);
        questionDrive.setOnClickListener(this);
        commit.setOnClickListener(this);

        questionDialog = new Dialog(CarAuthenticateNew.this, R.style.fullScreenDialog);

        dateComputeUtils = new DateComputeUtils();
        // Captured once here, so commit's "today" is the moment the screen was created.
        calendar = Calendar.getInstance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBt:
                finishActivity();
                break;
            case R.id.date:
                selectDateDialog();
                break;
            case R.id.model_layout:
                // The brand/model picker answers with request code 21, handled in
                // onActivityResult.
                startActivityForResult(new Intent(CarAuthenticateNew.this,CarBrand.class),21);
                break;
            case R.id.capital:
                // A fresh grid dialog is built on each click and anchored to the bottom of the
                // screen at full width.
                final GridView capitalGrid = new GridView(CarAuthenticateNew.this);
                capitalGrid.setBackgroundColor(Color.parseColor("#d8dbe0"));
                capitalGrid.setNumColumns(8);
                capitalGrid.setSelector(R.drawable.button_selector);

                final Dialog capitalDialog = new Dialog(CarAuthenticateNew.this, R.style.fullScreenDialog);
                capitalDialog.setContentView(capitalGrid);
                Window window = capitalDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.getDecorView().setPadding(0, 0, 0, 0);
                // The adapter is built from the same capitalStrs array, so a clicked position
                // indexes directly into it, e.g. position 2 sets the third entry.
                capitalGrid.setAdapter(new CapitalGridAdapter(capitalStrs));
                capitalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        capital.setText(capitalStrs[position]);
                        capitalDialog.cancel();
                    }
                });
                capitalDialog.show();
                break;
            case R.id.question_frame:
                showTips();
                break;
            case R.id.question_engine:
                showTips();
                break;
            case R.id.question_reg:
                showTips();
                break;
            case R.id.drive_img:
                showImageDialog();
                break;
            case R.id.question_drive:
                if (TextUtils.isEmpty(compressFileStr)) {
                    showTips();
                } else {
                    String[] imageUrls = new String[1];
                    imageUrls[0] = "file://" + compressFileStr;
                    Intent imageIntent = new Intent(CarAuthenticateNew.this, ImagePagerActivity.class);
                    imageIntent.putExtra("image_urls", imageUrls);
                    imageIntent.putExtra("image_index", 0);
                    startActivity(imageIntent);
                }
                break;
            case R.id.commit:
                commit();
                break;
            // These three ids live in the photo-choose dialog, whose buttons get this listener
            // only in showImageDialog, so selectDialog is already non-null when they arrive.
            case R.id.btn_Gallery:
                choseHeadImageFromGallery();
                selectDialog.dismiss();
                break;
            case R.id.btn_Take_Picture:
                choseHeadImageFromCameraCapture();
                selectDialog.dismiss();
                break;
            case R.id.btn_Cancel:
                selectDialog.dismiss();
                break;
        }
    }

    /**
     * Shows a date picker preselected with the previous choice, or today if nothing was picked
     * yet.
     */
    private void selectDateDialog(){

        DateEntity entity=new DateEntity();
        if (year != 0) {
            entity.setYear(year);
            entity.setMonth(month);
            entity.setDay(day);
        } else {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            entity.setYear(calendar.get(Calendar.YEAR));
            // Calendar.MONTH is 0-based, so 1 is added to match the 1-based month kept in the
            // month field.
            entity.setMonth(calendar.get(Calendar.MONTH)+1);
            entity.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        }
        DateSelectUtils.getInstance().show(CarAuthenticateNew.this, entity, new DateSelectUtils.DateChangeListener() {
            @Override
            public void onAfter(int cb_year, int cb_month, int cb_day) {
                year = cb_year;
                month = cb_month;
                day = cb_day;
                String monthStr = month+"";
                String dayStr = day+"";
                // Zero-pads month and day to two digits, so month 3 and day 12 render as "03" and
                // "12" after the year and a dash.
                if (month < 10) {
                    monthStr = "0"+month;
                }
                if (day < 10) {
                    dayStr = "0"+day;
                }
                dateTt.setText(cb_year+"-"+monthStr+"-"+dayStr);
            }
        });

    }

    /**
     * Shows the bundled example licence image full-screen in the shared questionDialog; all three
     * question ids and the empty-photo case reuse it.
     */
    private void showTips() {
        ImageView tipsImage = new ImageView(CarAuthenticateNew.this);
        tipsImage.setImageResource(R.drawable.image_xingshizheng);
        questionDialog.setContentView(tipsImage);
        questionDialog.show();
    }

    /**
     * Builds a bottom-sheet-like dialog offering gallery, camera or cancel; each button click
     * comes back through onClick.
     */
    private void showImageDialog() {

        View contentView = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        selectDialog = new Dialog(CarAuthenticateNew.this, R.style.transparentFrameWindowStyle);
        selectDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = selectDialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height pushes the window to the bottom edge of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        selectDialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.show();

        Button btn_Gallery = (Button) contentView.findViewById(R.id.btn_Gallery);
        Button btn_Camera = (Button) contentView.findViewById(R.id.btn_Take_Picture);
        Button btn_Cancel = (Button) contentView.findViewById(R.id.btn_Cancel);

        btn_Gallery.setOnClickListener(this);
        btn_Camera.setOnClickListener(this);
        btn_Cancel.setOnClickListener(this);

    }

    private void choseHeadImageFromGallery() {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    /**
     * The camera writes straight to a timestamp-named file under Constant.IMAGE_PATH, so the
     * result handler looks for that file rather than reading data from the returned intent.
     */
    private void choseHeadImageFromCameraCapture() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFileName = PublicFunction.getNowTime4FileName() + ".jpg";
        if (hasSdcard()) {
            // Creates the target folder first so the camera app has a directory to write into.
            if (!FileUtilsFactory.getFileUtilsInstance().fileIsExists(Constant.IMAGE_PATH)) {
                new File(Constant.IMAGE_PATH).mkdirs();
            }
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.IMAGE_PATH
                    + cameraFileName)));
            startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
        } else {
            showMsg("内存卡不存在");
        }
    }

    /**
     * Treats external storage as usable only when its state is MEDIA_MOUNTED; any other state,
     * such as read-only, counts as absent.
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Routes each returned result by request code; resultCode is not examined, so each branch
     * relies on its own null or file-existence check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 21:
                // A back-out from the model picker yields null data and leaves the previous
                // selection untouched.
                if (data != null) {
                    carBrandStr = data.getStringExtra("value_car_brand");
                    carModelStr = data.getStringExtra("value_car_model");
                    carModel.setText(carModelStr);
                }
                break;
            case CODE_GALLERY_REQUEST:

                if (data != null) {
                    // Resolves the content URI to a file path so the compressor can read it from
                    // disk.
                    String tmpPath = PublicFunction.getUriPath(CarAuthenticateNew.this, data.getData());
                    new CompressImgAsync().execute(tmpPath);
                }
                break;
            case CODE_CAMERA_REQUEST:
                // Only a capture that actually produced the expected file is compressed; otherwise
                // nothing happens.
                if (FileUtilsFactory.getFileUtilsInstance().fileIsExists(Constant.IMAGE_PATH + cameraFileName)) {
                    new CompressImgAsync().execute(Constant.IMAGE_PATH + cameraFileName);
                }
                break;
            // The crop activity returns the cropped bitmap in the "data" extra, which is saved as
            // a timestamp-named JPEG in the image cache folder.
            case CODE_CROP_REQUEST:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        cropFileName = PublicFunction.getNowTime4FileName() + ".jpg";
                        Bitmap photo = extras.getParcelable("data");

                        FileUtilsFactory.getFileUtilsInstance().saveBitmap2jpg(photo, Constant.IMAGE_CACHE_PATH,
                                cropFileName);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the image, rotates it upright using the degree read from the file, and inserts it into
     * the media store to get a content URI. It then launches the system crop activity asking for
     * the bitmap back in the result.
     */
    public void cropRawPhoto(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

            int degree = PublicFunction.readPictureDegree(PublicFunction.getUriPath(CarAuthenticateNew.this, uri));
            if (degree != 0) {
                bitmap = PublicFunction.rotateBitmap(bitmap, degree);
            }

            String filePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
            // insertImage returns null when the media store write fails, and the crop cannot start
            // without a URI.
            if (filePath == null) {
                showMsg("载入图片失败");
                return;
            }
            Uri tmpUri = Uri.parse(filePath);
            Intent intent = new Intent("com.android.camera.action.CROP");

            intent.setDataAndType(tmpUri, "image/*");
            intent.putExtra("crop", true);

            intent.putExtra("return-data", true);

            startActivityForResult(intent, CODE_CROP_REQUEST);
        } catch (IOException e) {

            e.printStackTrace();
            showMsg("载入图片失败");
        }

    }

    /**
     * Compresses one image path off the UI thread while a loading indicator is shown; on success
     * it stores the result in compressFileStr and previews it in the questionDrive view.
     */
    private class CompressImgAsync extends AsyncTask{

        @Override
        protected void onPreExecute() {
            showLoading("正在压缩图片...");
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            String tmpPath = null;
            try {
                // getSmallBitmap is given the first argument as a path and returns a file; if it
                // throws FileNotFoundException, the null path reaches onPostExecute as a failure.
                tmpPath = PublicFunction.getSmallBitmap((String)objects[0]).getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return tmpPath;
        }

        @Override
        protected void onPostExecute(Object object) {

            closeLoading();
            // An empty or null result keeps any earlier compressed photo, because compressFileStr
            // is only overwritten on success.
            if(TextUtils.isEmpty((String)object)){
                showMsg("压缩图片失败");
            }else{
                compressFileStr = (String)object;
                ImageLoader.getInstance().displayImage("file://"+compressFileStr,questionDrive, MyRadioApplication.getInstance().getDisplayImageOptions());
            }

        }
    }

    /**
     * Checks run in this order and stop at the first failure: login, model, plate number, frame
     * number, engine number, date, date not after today, and photo present on disk.
     */
    private void commit() {
        if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
            startActivity(new Intent(this, SignInActivity.class));
        }else if (TextUtils.isEmpty(carModelStr)) {
            showMsg("请选择车型");
        }else if (checkCarNum(carNum.getText().toString())) {
            if (TextUtils.isEmpty(frameNum.getText())) {
                showMsg("请输入车架号");
            } else if (TextUtils.isEmpty(engineNum.getText())) {
                showMsg("请输入发动机号");
            } else if (TextUtils.isEmpty(dateTt.getText())) {
                showMsg("请输入行驶证日期");
            } else {
                // Builds today's date without zero-padding, e.g. month 3 day 7 gives "-3-7", while
                // the picked date is padded; getDateDis compares the two.
                String now=calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);
                int count = dateComputeUtils.getDateDis(now, dateTt.getText().toString());
                // A positive difference is treated as a registration date later than today and
                // blocks submission.
                if (count > 0) {
                    showMsg("日期不能大于今天日期");
                }else if(TextUtils.isEmpty(compressFileStr)|| !FileUtilsFactory.getFileUtilsInstance().fileIsExists(compressFileStr)){
                    showMsg("请选择行驶证照片");
                }else{
                    showLoading("正在提交数据...");
                    try {
                        User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
                        RequestParams params = new RequestParams();
                        params.put("userid",user.getMemberId());
                        params.put("carmodel",carBrandStr + " " + carModelStr);
                        // The licence string is the chosen prefix followed directly by the typed
                        // number with no separator; an untouched prefix sends whatever text the
                        // layout put there.
                        params.put("license",capital.getText().toString()+carNum.getText().toString());
                        params.put("frame",frameNum.getText().toString());
                        params.put("engine",engineNum.getText().toString());
                        params.put("register",dateTt.getText().toString());
                        // Passing a File makes this a multipart upload; RequestParams throws
                        // FileNotFoundException if the file is missing, which is caught below.
                        params.put("logo",new File(compressFileStr));

                        MyRadioHttpClient.post("https://api.radio-app.example/carcertify/addCertify",params,new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                String jsonStr = new String(bytes);
                                Log.e(getClass().getName(),jsonStr);
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    showMsg(jsonObject.getString("msg"));
                                    int result = jsonObject.getInt("r");
                                    // Only r == 1 counts as success: the caller receives result
                                    // code 11 with result=success and the screen closes; any other
                                    // value just shows the server's msg.
                                    if(result==1){
                                        Intent intent=new Intent();
                                        intent.putExtra("result","success");
                                        setResult(11, intent);
                                        finishActivity();
                                    }
                                } catch (JSONException e) {
                                    // A malformed response is only logged; closeLoading below
                                    // still runs so the indicator does not stay up.
                                    e.printStackTrace();
                                }
                                closeLoading();
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // Any HTTP or transport failure is reported as having no network,
                                // whatever the real cause.
                                closeLoading();
                                showMsg("没有可用的网络连接");
                            }
                        });

                    }catch (FileNotFoundException e){
                        e.printStackTrace();
                        closeLoading();
                        showMsg("上传图片出错");
                    }


                }
            }
        }


    }

    /**
     * Accepts a plate number of at least six characters whose first character is an uppercase
     * ASCII letter; "A12345" passes, while "a12345" or "A1234" fail with a format message.
     */
    private boolean checkCarNum(String carNum){
        boolean result = false;
        if(TextUtils.isEmpty(carNum)){
            showMsg("车牌号码不能为空");
        }else if(carNum.length()< 6){
            showMsg("车牌号码格式不正确");
        }else{
            Pattern pattern = Pattern.compile("[A-Z]");
            // Only the first character is tested; the remaining characters are not checked at all.
            Matcher matcher = pattern.matcher(carNum.substring(0,1));
            if(matcher.matches()){
                result = true;
            }else{
                showMsg("车牌号码格式不正确");
            }
        }
        return result;
    }


}
