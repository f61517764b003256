/*
 * Runs a one-shot upload of a person's face capture for server-side face comparison and reports
 * the outcome to a Handler. When the liveness check succeeded, run first turns each native NV21
 * frame into a rotated, scaled JPEG and writes it back to the native library, then reads the
 * combined data buffer as Base64. It then loops, posting that photo (or null) with the person's
 * details, either to the face-recognition URL or, for a reset task, to the no-login URL with a
 * licence. The reply is parsed into the PersonTask, static fields on ResultActivity are set, and
 * the handler gets a message whose what is the status code.
 */
package com.dalvavex.szt.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalvavex.szt.activity.ResultActivity;
import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BaseThread;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.Check;
import com.dalvavex.szt.util.GuidUtil;
import com.dalvavex.szt.util.HttpConnection;
import com.dalvavex.szt.util.InvokeSoLib;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.FaceRecognitionResponse;
import com.alderel.umplus.util.WebClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传照片类
 * **/
public class UploadPhotoThread extends BaseThread {
	/**
	 * Read for the request fields and updated with the comparison code, message and signature.
	 */
	private PersonTask mPerson = null;
	private Handler mHandler = null;
	/**
	 * Created in run only when still null; its URL is set on every attempt, but the posts
	 * themselves go through WebClientUtil.
	 */
	private HttpConnection mHttpUpConnection = null;
	/**
	 * Scratch objects for the frame conversion; each call replaces them.
	 */
	private ByteArrayOutputStream mOutStream;
	private Bitmap mBMPTemp = null;
	private YuvImage mYuvImg = null;
	/**
	 * Counts empty replies and is reset to 0 in run, so one empty reply retries and the second
	 * ends with status -5.
	 */
	private int iTryCount;

	public UploadPhotoThread(PersonTask person, Handler handler) {
		mPerson = person;
		mHandler = handler;
	}

	@Override
	public void run() {

		if (mPerson == null) {
			return;
		}

		// A missing GUID is filled in before any request, because it is sent as bizSN.
		if (Check.IsStringNULL(mPerson.getStrTaskGuid())) {
			mPerson.setStrTaskGuid(GuidUtil.CreateGuid());
		}
		if (mHttpUpConnection == null) {
			mHttpUpConnection = new HttpConnection();
		}
		iTryCount = 0;
		String strPhoto = null;
		// Without a successful liveness check no photo is prepared and strPhoto stays null, which
		// is still posted.
		if (mPerson.isbBodySuccess()) {
			int iTotalCount = 0;
			if (InvokeSoLib.getInstance() != null) {
				iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
			}

			// Each index is converted and written back before getDataBuffer below, so the combined
			// buffer is read only after every per-photo JPEG is set; the boolean results are
			// ignored.
			for (int i = 0; i < iTotalCount; i++) {
				NV21PhotoBufParam outImgParam = new NV21PhotoBufParam();
				_getBestPhotoFromBottom(outImgParam, i);
			}
			OFDataParam outParam = new OFDataParam();
			strPhoto = _getBestPhotoFromBottom(outParam);
			mPerson.setStrBestPhoto(strPhoto);
		}

		// Each pass makes one request, and a pass returns false only after a first empty reply,
		// which gives the single retry.
		while (!this.IsExit()) {
			if (_GetBestPhotoResult(mPerson.isbBodySuccess(), strPhoto)) {
				this.ThreadEnd();
			}
		}
	}

	private boolean _GetBestPhotoResult(boolean bBodySuccess, String strPhoto) {
		boolean bFinish = false;
		// A task already marked finished ends the loop without another request.
		if (mPerson.isbCompareFinish()) {
			bFinish = true;
			return bFinish;
		}

		// Sets the upload servlet URL on the connection object; the requests below use their own
		// URLs from SharedPrefCfgInstance.
		mHttpUpConnection
				.InitHttpUrl(SharedPrefCfgInstance.getInstance()
						.getServHttpProjectUrl()
						+ "servlet/ReceiveBestPhotoServlet");

		Log.i("CA2", "开始上传");
		String result ="";
		FaceRecognitionResponse responseObj = null;
		FaceRecognitionResponse responseGenObj = null;
		// Normal tasks are parsed with the ID copy, while reset tasks also pass the account name
		// and are parsed without an ID photo. Any exception, including a JSON parse error, turns
		// into an empty result and counts as a failed attempt.
		if (!mPerson.isbReset()) {
			try {
				result = PostregData(mPerson.getStrTaskGuid(),
						mPerson.getStrPersonName(), mPerson.getStrPersonId(),
						bBodySuccess, strPhoto, mPerson.getStrCopyIDPhoto());
				responseObj = parsePostregData(result, mPerson.getStrCopyIDPhoto());
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
		}
		else {
			try {
				result = PostregDataReset(mPerson.getStrTaskGuid(),
						mPerson.getStrPersonName(), mPerson.getStrPersonId(),
						mPerson.getStrAccountName(),bBodySuccess,
						strPhoto, mPerson.getStrCopyIDPhoto());
				responseGenObj = parsePostregDataReset(result);
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
		}

		if (Check.IsStringNULL(result)) {
			// one retry, then report a timeout
			if (iTryCount == 1) {
				mPerson.setbCompareFinish(true);
				mPerson.setiCompareSucess(-5);
				mHandler.sendEmptyMessage(-5);
				Log.i("CA2", "ReceiveBestPhotoServlet超时");
				bFinish = true;
			} else {
				iTryCount++;
			}
		} else {

			if (!mPerson.isbReset()) {
				// Only a reply with returnCode "0" has its result set by the parser, so on success
				// msg.what is 0.
				if (_ParseCompareResult(responseObj))
				{
					Log.i("CA2", "上传成功");
					Message msg = new Message();
					mPerson.setbCompareFinish(true);
					msg.what = mPerson.getiCompareSucess();
					msg.obj = mPerson.getStrCompareResult();
					// These static fields are set before sendMessage, so they already hold this
					// task's values when the message is handled.
					ResultActivity.strPhoto = mPerson.getStrBestPhoto();
					ResultActivity.strSignature = mPerson.getStrSignatureValue();
					mHandler.sendMessage(msg);
				}
				else
				{
					Log.i("CA2", "上传失败");
					mPerson.setbCompareFinish(true);
					mPerson.setiCompareSucess(-15);
					mHandler.sendEmptyMessage(-15);
				}
			}
			else{
				if (_ParseCompareGenResult(responseGenObj))
				{
					Log.i("CA2", "上传成功");
					Message msg = new Message();
					mPerson.setbCompareFinish(true);
					msg.what = mPerson.getiCompareSucess();
					msg.obj = mPerson.getStrCompareResult();
					// The reset path leaves ResultActivity.strSignature as it was, since no
					// signature is copied into the task here.
					ResultActivity.strPhoto = mPerson.getStrBestPhoto();
					mHandler.sendMessage(msg);
				}
				else
				{
					Log.i("CA2", "上传失败");
					mPerson.setbCompareFinish(true);
					mPerson.setiCompareSucess(-15);
					mHandler.sendEmptyMessage(-15);
				}
			}
			// Any non-empty reply ends the loop, whether parsing succeeded or not.
			bFinish = true;
		}

		return bFinish;
	}

	/**
	 * Converts native frame iIndex from NV21 to a quality-100 JPEG, decodes it to a Bitmap,
	 * rotates and scales it, and stores the re-encoded bytes back in the native library at the
	 * same index. Returns true when no exception occurs.
	 */
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam,
			int iIndex) {
		boolean bRet = false;

		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
			}
			Log.i("CA2", "照片size:" + outParam.FeatureBuf.length);
			if (outParam.FeatureBuf != null) {
				mOutStream = new ByteArrayOutputStream();
				mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21,
						outParam.iWidth, outParam.iHeight, null);
				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth,
						outParam.iHeight), 100, mOutStream);
				mBMPTemp = BitmapFactory.decodeByteArray(
						mOutStream.toByteArray(), 0, mOutStream.size());
				// rotate upright and scale down to at most 240 px high
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				// The scale factor uses the height before rotation: a 640x480 frame gives d =
				// 240/480 = 0.5, and after the -90 rotation the bitmap is 240 wide and 320 high.
				if (mBMPTemp.getHeight() > 240) {
					float d = 240 / (float) mBMPTemp.getHeight();
					matrix.postScale(d, d);
				}
				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0,
						mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);
				byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
				InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);
			}
			bRet = true;

		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		} finally {
			// Closing the stream and dropping the YuvImage runs even after a failed conversion.
			try {
				if (mOutStream != null) {
					mOutStream.close();
				}
				mYuvImg = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bRet;

	}

	/**
	 * Reads the combined native data buffer and returns it as a Base64 string, or null when any
	 * step throws.
	 */
	private String _getBestPhotoFromBottom(OFDataParam outParam) {

		String temp = null;

		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getDataBuffer(outParam);
			}

			Log.i("CA2", "总size:" + outParam.DataBuf.length);
			if (outParam.DataBuf != null) {
				temp = Base64ImgUtil.GetImageStr(outParam.DataBuf);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;

	}

	private boolean _SetOneBestPhoto(String strTaskGuid, String strPersonName,
			String strPersonId, boolean isBodyCheckSussess,
			String strPhotoBase64) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("strTaskGuid",
				strTaskGuid));
		nameValuePairs.add(new BasicNameValuePair("strPersonName",
				strPersonName));
		nameValuePairs.add(new BasicNameValuePair("strPersonId", strPersonId));
		nameValuePairs.add(new BasicNameValuePair("bAliveCheck", String
				.valueOf(isBodyCheckSussess)));

		nameValuePairs.add(new BasicNameValuePair("strPhotoBase64",
				strPhotoBase64));

		mHttpUpConnection.setNameValuePairs(nameValuePairs);

		return mHttpUpConnection.setHttpEntity();
	}

	/**
	 * Copies the status code, message and signature into mPerson. Returns false if the code is not
	 * an integer or any getter throws, and the caller then reports -15.
	 */
	private boolean _ParseCompareResult(FaceRecognitionResponse result) {

		boolean bRet = false;
		try {
			mPerson.setiCompareSucess(Integer.parseInt(result.getResult()));
			mPerson.setStrCompareResult(result.getReturn());
			mPerson.setStrSignatureValue(result.getSignatureValue());
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Same as _ParseCompareResult but leaves the signature value unset.
	 */
	private boolean _ParseCompareGenResult(FaceRecognitionResponse result) {

		boolean bRet = false;
		try {
			mPerson.setiCompareSucess(Integer.parseInt(result.getResult()));
			mPerson.setStrCompareResult(result.getReturn());
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Posts the photo, the ID copy and the person data as a parameter map to the face-recognition
	 * URL with a timeout of 30000, and returns the raw reply body.
	 */
	private String PostregData(String strTaskGuid, String strPersonName,
			String strPersonId, boolean isBodyCheckSussess, String strPhotoBase64, String strCopyIDPhoto) throws Exception {
		String timeout = "30000";
		String urlPath = SharedPrefCfgInstance.getInstance().getFaceRecognitionUrl();
	    Map<String, String> postParams = new HashMap<String, String>();
	    postParams.put("bizSN", strTaskGuid);
	    postParams.put("clientName", "UM");
	    postParams.put("clientType", "android");
	    postParams.put("personName", strPersonName);
	    postParams.put("personID", strPersonId);
	    postParams.put("facePhoto", strPhotoBase64);
	    postParams.put("copyIDPhoto", strCopyIDPhoto);
	    return WebClientUtil.httpPost(urlPath, postParams,Integer.parseInt(timeout));
	}
	/**
	 * Fills the response only when returnCode is "0", reading the nested result object; any other
	 * code returns an unfilled response. idPhoto is copied from the request, not the reply, and a
	 * missing key makes getString throw, which the caller catches.
	 */
	private FaceRecognitionResponse parsePostregData(String result, String idPhoto) {
		FaceRecognitionResponse req = new FaceRecognitionResponse();
		JSONObject jb = JSONObject.fromObject(result);
		String resultStr = jb.getString("returnCode");
		String retMsg = jb.getString("returnMsg");
		if("0".equals(resultStr))
		{
			
			 JSONObject jbRet =  JSONObject.fromObject(jb.getString("result"));
			 req.setResult(resultStr);
			 req.setReturn(retMsg);
			 req.setBizSN(jbRet.getString("BizSN"));
			 req.setPersonName(jbRet.getString("PersonName"));
			 req.setPersonID(jbRet.getString("PersonID"));
			 req.setIDPhoto(idPhoto);
			 req.setSignatureAlgorithm(jbRet.getString("SignatureAlgorithm"));
			 req.setSignatureValue(jbRet.getString("SignatureValue"));
		}
		return req;
	}
	
	/**
	 * Like PostregData, but it targets the no-login URL and adds the licence from
	 * UniTrustFunc.m_Licence; strAccountName and isBodyCheckSuccess are taken but not sent.
	 */
	private String PostregDataReset(String strTaskGuid, String strPersonName,String strPersonId, 
			String strAccountName,boolean isBodyCheckSuccess, String strPhotoBase64,String strCopyIDPhoto) throws Exception {
		String strLicence = UniTrustFunc.m_Licence;
		String timeout = "30000";
		String urlPath = SharedPrefCfgInstance.getInstance().getFaceRecognitionWithoutLoginUrl();
	    Map<String, String> postParams = new HashMap<String, String>();
	    postParams.put("bizSN", strTaskGuid);
	    postParams.put("personName", strPersonName);
	    postParams.put("personID", strPersonId);
	    postParams.put("clientName", "UM");
	    postParams.put("clientType", "android");
	    postParams.put("facePhoto", strPhotoBase64);
	    postParams.put("copyIDPhoto", strCopyIDPhoto);
	    postParams.put("licence", strLicence);
	    String responseStr = WebClientUtil.httpPost(urlPath, postParams,Integer.parseInt(timeout));
		return responseStr;
	}
	/**
	 * Same parsing as parsePostregData, with the ID photo set to an empty string.
	 */
	private FaceRecognitionResponse parsePostregDataReset(String result) {
		FaceRecognitionResponse req = new FaceRecognitionResponse();
		JSONObject jb = JSONObject.fromObject(result);
		String resultStr = jb.getString("returnCode");
		String retMsg = jb.getString("returnMsg");
		if("0".equals(resultStr))
		{
			
			 JSONObject jbRet =  JSONObject.fromObject(jb.getString("result"));
			 req.setResult(resultStr);
			 req.setReturn(retMsg);
			 req.setBizSN(jbRet.getString("BizSN"));
			 req.setPersonName(jbRet.getString("PersonName"));
			 req.setPersonID(jbRet.getString("PersonID"));
			 req.setIDPhoto("");
			 req.setSignatureAlgorithm(jbRet.getString("SignatureAlgorithm"));
			 req.setSignatureValue(jbRet.getString("SignatureValue"));
		}
		return req;
	}

}
