/*
 * Bridges native code to Android UI and device services through static methods. The dialog methods
 * each post their work to the UI thread of the activity Qt holds, build an AlertDialog there and
 * report the user's choice through a matching native callback. Each callback echoes the caller's
 * reference value so the native side can tell requests apart. startCameraPicture launches the
 * camera and waits for the result through a one-shot listener registered with VPlayHelper, which
 * VPlayActivity feeds from onActivityResult. The remaining methods read or change window flags,
 * contacts, telephony data, sharing and app launching directly.
 */
package net.brineza.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.brineza.plugins.IPluginActivity;

import org.qtproject.qt5.android.QtNative;

public class NativeUtils
{
  // callbacks
  private native static void messageBoxCallback(long reference, boolean ok);
  /**
   * Receives the index of the tapped sheet item, or -1 when the sheet is cancelled. Every native
   * callback here gets back, unchanged, the reference passed to the display method that opened the
   * dialog, so the native side can match the reply to its request.
   */
  private native static void alertSheetCallback(long reference, int index);
  private native static void alertDialogCallback(long reference, boolean ok);
  private native static void textInputCallback(long reference, boolean ok, String input);
  /**
   * Receives the destination path, prefixed with "file:", for both a finished and an abandoned
   * capture; only the ok flag tells them apart.
   */
  private native static void cameraImageCallback(long reference, boolean ok, String path);

  //private
  private final static int REQUEST_IMAGE = 234;

  /**
   * Keeps the screen awake when enabled is false and lets it sleep again when true; for example,
   * setDisplaySleepEnabled(false) sets keepScreenOn to true. The change is posted to the UI thread
   * because views may only be touched there.
   */
  public static void setDisplaySleepEnabled(final boolean enabled)
  {
    final Activity activity = Utils.getQtActivity();
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // Returns quietly if the window or its decor view does not exist yet, so a call made too
        // early changes nothing instead of throwing.
        if (activity.getWindow() == null || activity.getWindow().getDecorView() == null)
          return;
        activity.getWindow().getDecorView().setKeepScreenOn(!enabled);
      }
    });
  }

  /**
   * Shows an OK dialog, or OK and Cancel when buttons is 2. It reports true for OK and false for
   * Cancel or a cancel of the dialog through messageBoxCallback. title and description must be
   * non-null; an empty string leaves that part out.
   */
  public static void displayMessageBox(final long reference, final String title, final String description, final int buttons)
  {
    Activity activity = Utils.getQtActivity();
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getQtActivity());
        if (title.length() > 0)
          builder.setTitle(title);
        if (description.length() > 0)
          builder.setMessage(description);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            messageBoxCallback(reference, true);
          }
        });

        if (buttons == 2) // 2 means there are 2 buttons Ok and Cancel
        {
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int id)
            {
              messageBoxCallback(reference, false);
            }
          });
        };
        final AlertDialog alert = builder.create();

        // Cancelling the dialog, for example with the back key, reports false. A button tap
        // dismisses rather than cancels, so it does not also trigger this listener, and each user
        // action yields one callback.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            messageBoxCallback(reference, false);
          }
        });

        // show dialog
        alert.show();
      }
    });
  }

  /**
   * Works like displayMessageBox but with caller-chosen button labels. An empty okButtonTitle
   * falls back to "OK", and an empty cancelButtonTitle omits the negative button entirely.
   * alertDialogCallback gets true for the positive button and false for the negative button or a
   * cancel.
   */
  public static void displayAlertDialog(final long reference, final String title, final String description, final String okButtonTitle, final String cancelButtonTitle)
  {
    Activity activity = Utils.getQtActivity();
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getQtActivity());
        if (title.length() > 0)
          builder.setTitle(title);
        if (description.length() > 0)
          builder.setMessage(description);
        final AlertDialog alert;
        String okTitle = "OK";
        if (okButtonTitle.length() > 0)
          okTitle = okButtonTitle;

        builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            alertDialogCallback(reference, true);
          }
        });
        // Add cancel button if requested to do so.
        if (cancelButtonTitle.length() > 0)
        {
          builder.setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int id)
            {
              alertDialogCallback(reference, false);
            }
          });
        };

        alert = builder.create();

        alert.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            alertDialogCallback(reference, false);
          }
        });

        // show dialog
        alert.show();
      }
    });
  }

  /**
   * Shows a dialog holding a single EditText, prefilled with text and hinted with placeholder when
   * those are non-empty. OK returns the typed text through textInputCallback; Cancel or a cancel
   * of the dialog returns false with a null string. The negative button is always present and is
   * labelled "Cancel" when cancelButtonTitle is empty.
   */
  public static void displayTextInput(final long reference, final String title, final String description, final String placeholder, final String text, final String okButtonTitle, final String cancelButtonTitle)
  {
    Activity activity = Utils.getQtActivity();
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getQtActivity());
        if (title.length() > 0)
          builder.setTitle(title);
        if (description.length() > 0)
          builder.setMessage(description);

        final EditText input = new EditText(Utils.getQtActivity());
        if (placeholder.length() > 0)
          input.setHint(placeholder);
        if (text.length() > 0)
          input.setText(text);
        builder.setView(input);

        String okTitle = "OK";
        String cancelTitle = "Cancel";
        if (okButtonTitle.length() > 0)
          okTitle = okButtonTitle;
        if (cancelButtonTitle.length() > 0)
          cancelTitle = cancelButtonTitle;

        builder.setPositiveButton(okTitle, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            // Read at click time so the callback gets what the user typed, not the initial text.
            String text = input.getText().toString();
            textInputCallback(reference, true, text);
          }
        });
        builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            textInputCallback(reference, false, null);
          }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            textInputCallback(reference, false, null);
          }
        });

        final AlertDialog alert = builder.create();
        alert.show();
      }
    });
  }

  /**
   * Shows a list of items and reports the tapped index through alertSheetCallback. The index is
   * 0-based in the order of items, so tapping the second of {"A","B"} sends 1. A cancel sends -1;
   * with cancelable false the back key cannot close the sheet.
   */
  public static void displayAlertSheet(final long reference, final String title, final String[] items, final boolean cancelable)
  {
    Activity activity = Utils.getQtActivity();
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getQtActivity());
        if (title.length() > 0)
          builder.setTitle(title);

        List<String> elements = Arrays.asList(items);
        // The ArrayList copy is turned back into an array below, keeping the same items in the
        // same order as the input.
        final List<String> sheetEntries = new ArrayList<String>(elements);

        builder.setCancelable(cancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dlgInterface)
          {
            alertSheetCallback(reference, -1);
          }
        });

        CharSequence[] cs = sheetEntries.toArray(new String[sheetEntries.size()]);

        // An empty items array adds no list, leaving a dialog with only the title.
        if (cs.length > 0)
        {
          builder.setItems(cs, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              alertSheetCallback(reference, which);
            }
          });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    });
  }

  /**
   * Vibrates for a fixed 300 milliseconds on the calling thread; the app needs the vibrate
   * permission for this call.
   */
  public static void vibrate()
  {
    Vibrator v = (Vibrator) Utils.getQtActivity().getSystemService(Context.VIBRATOR_SERVICE);
    v.vibrate(300);
  }

  /**
   * Both branches post to the UI thread. The translucent branch clears fullscreen and lets content
   * lay out behind the status bar. The fullscreen branch only adds FLAG_FULLSCREEN and leaves
   * layout flags set by an earlier translucent call in place. The KITKAT target only affects lint;
   * the runtime version checks guard the newer calls.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static void setStatusBarStyle(int style)
  {
    // style > 0 shows a translucent status bar, otherwise the window goes fullscreen
    if (style > 0)
    {
      QtNative.activity().runOnUiThread(new Runnable()
      {
        public void run()
        {
          Window window =QtNative.activity().getWindow();
          window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
          // setStatusBarColor takes effect only with FLAG_TRANSLUCENT_STATUS cleared and
          // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which this line and the next block arrange.
          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
          {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Alpha 51 of 255 gives black at 20 percent opacity over the content behind the bar.
            window.setStatusBarColor(Color.argb(51,0,0,0));
          }
        }
      });
    }
    else
    {
      QtNative.activity().runOnUiThread(new Runnable() 
      {
        public void run() 
        {
          QtNative.activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
      });
    }
  }

  /**
   * Returns the status bar height in pixels from the platform's status_bar_height dimension. It
   * returns 0 before Honeycomb or when the resource is not found, since getIdentifier returns 0
   * for unknown names.
   */
  public static int getStatusBarHeight()
  {
    int height = 0;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    {
      int resourceId = QtNative.activity().getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) 
      {
        height = QtNative.activity().getResources().getDimensionPixelSize(resourceId);
      }
    }
    return height;
  }

  /**
   * Sends title and text joined by one space as a single plain-text extra; for example, "News" and
   * "Read this" become "News Read this". The intent is started directly, and nothing happens when
   * Qt has no activity.
   */
  public static void share(String title, String text)
  {
    if (QtNative.activity() == null) return;
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, title + " " + text);
    intent.setType("text/plain");
    QtNative.activity().startActivity(intent);
  }

  public static String deviceModel()
  {
    return Build.MODEL;
  }

  /**
   * Writes vcards to contacts.vcf in the public Documents directory, replacing any earlier file,
   * then asks the system to open it as text/vcard. It returns false when there is no activity or
   * any exception occurs while writing, and true once the view intent is started.
   */
  public static boolean storeContacts(String vcards)
  {
    if (QtNative.activity() == null) return false;

    File file;
    try
    {
      File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
      file = new File(root, "contacts.vcf");
      // With US-ASCII, characters outside ASCII are replaced rather than kept. Try-with-resources
      // flushes and closes the writer even if write throws.
      try (BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "US-ASCII")))
      {
        output.write(vcards);
      }
    }
    catch (Exception e) {
      return false;
    }

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(file), "text/vcard");
    QtNative.activity().startActivity(intent);

    return true;
  }

  /**
   * Holds one result row of getContacts. Fields start as empty strings and null image data, and
   * getContacts fills only name and phoneNumber.
   */
  public static class Contact
  {
    public String name;
    public String phoneNumber;
    public byte[] imageData;
    public Contact()
    {
      name = "";
      phoneNumber = "";
      imageData = null;
    }
  }
  /**
   * Returns every contact sorted by display name, each with its first phone number or an empty
   * string when it has none; a null cursor yields an empty array. One extra phone query runs for
   * each contact that reports a number, and the read-contacts permission is required.
   */
  public static Contact[] getContacts()
  {
    ContentResolver cr = Utils.getQtActivity().getContentResolver();

    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER }, null, null, ContactsContract.Contacts.DISPLAY_NAME);

    if (cur == null)
    {
      return new Contact[0];
    }

    // Sized from the cursor's row count and filled one slot per row in order, so i ends equal to
    // the array length.
    Contact[] contacts = new Contact[cur.getCount()];
    int i = 0;

    while (cur.moveToNext())
    {
      Contact contact = new Contact();

      //get contact name
      String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
      contact.name = name;

      //get contact phone number
      int id = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID));
      // Contacts whose HAS_PHONE_NUMBER is 0 skip the second query and keep "" as their number.
      if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(id) }, null);
        if (pCur != null)
        {
          while (pCur.moveToNext())
          {
            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contact.phoneNumber = phoneNo;
            // Only the first row is used, so a contact with two numbers gets whichever the phone
            // query lists first.
            break;
          }
          pCur.close();
        }
      }
      contacts[i++] = contact;
    }
    cur.close();
    return contacts;
  }

  /**
   * Returns the line-1 number reported for the SIM, which can be null or empty; the phone-state
   * permission is required.
   */
  public static String getPhoneNumber()
  {
    TelephonyManager tMgr = (TelephonyManager) Utils.getQtActivity().getSystemService(Context.TELEPHONY_SERVICE);
    String mPhoneNumber = tMgr.getLine1Number();
    return mPhoneNumber;
  }

  /**
   * Returns the SIM provider's country as a lowercase ISO 3166-1 alpha-2 code, such as "us".
   */
  public static String getPhoneCountryIso()
  {
    TelephonyManager tMgr = (TelephonyManager) Utils.getQtActivity().getSystemService(Context.TELEPHONY_SERVICE);
    return tMgr.getSimCountryIso();
  }
  
  /**
   * Starts the launcher activity of packageName and returns true. It returns false when Qt has no
   * activity or the package has no launch intent, for example when it is not installed.
   */
  public static boolean openApp(String packageName) {
    if(QtNative.activity() == null)
      return false;
    
    PackageManager pm = QtNative.activity().getPackageManager();
    Intent sendIntent = pm.getLaunchIntentForPackage(packageName);
    
    if(sendIntent != null) {
      sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      QtNative.activity().startActivity(sendIntent);
      return true;
    }
    
    return false;
  }
  
  /**
   * Copies the image behind a URI with an authority, such as a content URI, to targetPath as PNG
   * and returns targetPath. It returns "" for a URI without an authority, for data that does not
   * decode as an image, or when a file cannot be opened. imageUri must be an android.net.Uri, or
   * the cast throws.
   */
  public static String resolvePhotoUri(Object imageUri, String targetPath)
  {
    Uri uri = (Uri) imageUri;
    if (uri.getAuthority() != null)
    {
      InputStream image_stream = null;
      FileOutputStream out = null;
      try
      {
        image_stream = Utils.getQtActivity().getContentResolver().openInputStream(uri);
        
        // Decoding to a Bitmap and re-encoding turns whatever format the source held into PNG at
        // targetPath.
        Bitmap bitmap = BitmapFactory.decodeStream(image_stream);
        if (bitmap == null)
          return "";
        out = new FileOutputStream(targetPath);
        
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The finally block still runs before the caller receives targetPath, flushing and closing
        // the output file.
        return targetPath;
      }
      catch (FileNotFoundException e)
      {
        // A missing source or an unopenable target only prints the trace; control then reaches the
        // final return "" after the finally block.
        e.printStackTrace();
      }
      finally
      {
        try
        {
          if (image_stream != null)
            image_stream.close();
          if (out != null)
          {
            out.flush();
            out.close();
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        
      }
    }
    return "";
  }
  
  /**
   * Creates an empty, uniquely named file in the app's own external Pictures directory. The name
   * is "JPEG_", the current local time as yyyyMMdd_HHmmss, an underscore, random digits from
   * createTempFile and ".jpg". It throws IOException when the file cannot be created.
   */
  private static File createImageFile() throws IOException
  {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = "JPEG_" + timeStamp + "_";
    
    File storageDir = Utils.getQtActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    File image = File.createTempFile(imageFileName, /* prefix */ ".jpg", /* suffix */ storageDir /* directory */ );
    return image;
  }
  
  /**
   * Opens the camera to write a photo into a new file, then calls cameraImageCallback with that
   * file's "file:" path. If the file cannot be created, the method returns without launching the
   * camera or calling back. REQUEST_IMAGE links the later result to this call.
   */
  public static void startCameraPicture(final long reference)
  {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    
    // Create the File where the photo should go
    File photoFile = null;
    try
    {
      photoFile = createImageFile();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    
    // Continue only if the File was successfully created
    if (photoFile != null)
    {
      final String dest = "file:" + photoFile.getAbsolutePath();
      // EXTRA_OUTPUT asks the camera app to store the full image at this file's URI rather than
      // return a thumbnail in the result intent.
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
      
      Activity activity = Utils.getQtActivity(); 
      activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE); 
      
      // The result arrives later through VPlayActivity.onActivityResult and
      // VPlayHelper.notifyPluginsActivityResult, which reach this listener.
      VPlayHelper.getInstance().addPluginActivityListener(new IPluginActivity()
      {
        @Override
        public void onPluginActivityResult(int requestCode, int resultCode, Intent data)
        {
          if (requestCode == REQUEST_IMAGE)
          {
            if (resultCode == Activity.RESULT_OK)
            {
              cameraImageCallback(reference, true, dest);
            }
            else
            {
              // A cancelled or failed capture still passes dest, so the receiver must check ok
              // before reading the file.
              cameraImageCallback(reference, false, dest);
            }
          }
          // The listener removes itself after the first activity result it sees. This removal
          // during notification works because notifyPluginsActivityResult loops over a copy of the
          // set.
          VPlayHelper.getInstance().removePluginActivityListener(this);
        }
        
        @Override
        public void onSaveInstanceState(Bundle outState)
        {
        }
        
        // Returning false leaves the back key to other plugins and the activity; the other
        // lifecycle hooks of this listener do nothing.
        @Override
        public boolean onPluginBackPressed()
        {
          return false;
        }
        
        @Override
        public void onPluginCreate(Bundle savedInstanceState)
        {
        }
        
        @Override
        public void onPluginStart()
        {
        }
        
        @Override
        public void onPluginResume()
        {
        }
        
        @Override
        public void onPluginPause()
        {
        }
        
        @Override
        public void onPluginStop()
        {
        }
        
        @Override
        public void onPluginDestroy()
        {
        }
        
        @Override
        public void onPluginConfigurationChanged(Configuration newConfig)
        {
        }
      });
    }
  } 
}
