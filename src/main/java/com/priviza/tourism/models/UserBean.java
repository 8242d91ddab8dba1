/*
 * User profile held as strings, plus static helpers that persist the current user and parse one
 * from JSON. setCurrentUser writes the object with Java serialization, Base64-encodes the bytes
 * and commits the text under key User in the private preferences file User. getCurrentUser
 * reverses those steps and returns null when nothing is stored or any step fails. Both reach the
 * preferences through the application's getInstance, and must agree on the key and file name.
 */
package com.priviza.tourism.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.utils.JSONUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 用户实体类
 */
public class UserBean implements Serializable {
	
	/**
	 * Fixed at 1, so a copy stored by setCurrentUser still reads back after fields are added, with
	 * new fields coming back null; changing a field's type breaks reading, and getCurrentUser then
	 * returns null.
	 */
	private static final long serialVersionUID = 1L;
	
	public String userId;
	public String headImgURL;
	public String nickName;
	public String sex;
	public String relName;
	public String hongbao;

	public String province;
	public String city;
	public String telphone;
	public String scoolProvince;
	public String scoolCity;

	public String scoolName;
	public String joinSchoolTime;
	public String birthd;
	public String idiograph;//个性签名

	public String stayProvince;
	public String stayCity;
	public String stayQu;
	public String detialAddress;

	public String currentPoints;
	public String regDate;
	public String classId;
	public String schoolId;

	public String clubEmail;
	public String hobby;
	public String xingzuo;
	public String hunfou;
	public String nicheng;


	/**
	 * Covers every field except clubEmail and nicheng.
	 */
	@Override
	public String toString() {
		return "UserBean [userId=" + userId + ", headImgURL=" + headImgURL
				+ ", nickName=" + nickName + ", sex=" + sex + ", relName="
				+ relName + ", hongbao=" + hongbao + ", province=" + province
				+ ", city=" + city + ", telphone=" + telphone
				+ ", scoolProvince=" + scoolProvince + ", scoolCity="
				+ scoolCity + ", scoolName=" + scoolName
				+ ", joinSchoolTime=" + joinSchoolTime + ", birthd=" + birthd
				+ ", idiograph=" + idiograph+", stayProvince="
						+ stayProvince + ", stayCity=" + stayCity + ", stayQu=" + stayQu
						+ ", detialAddress=" + detialAddress + 
				", currentPoints=" + currentPoints + ", regDate="
				+ regDate + ", classId=" + classId + ", schoolId=" + schoolId
				+ ", hobby=" + hobby + ", xingzuo=" + xingzuo
				+ ", hunfou=" + hunfou + "]";
	}


	// ///////////////////////////// 将对象转化成字符串存储起来 /////////////////////////////
	/**
	 * 获取存储的Preference
	 * 
	 * @return
	 */
	private static SharedPreferences getSharedPreferences() {
		// Every read and write goes through this one file, named User and opened in private mode.
		return DemoApplication.getInstance()
				.getSharedPreferences("User", Context.MODE_PRIVATE);
	}

	/**
	 * 获取当前用户对象
	 */
	public static UserBean getCurrentUser() {
		UserBean user = null;
		SharedPreferences sharedPreferences = getSharedPreferences();
		try {
			// 取得保存序列化字符串
			String userBase64 = sharedPreferences.getString("User", "");
			// The empty default means nothing was stored yet; decoding is skipped and null is
			// returned.
			if (userBase64 != null && !userBase64.equals("")) {
				// 取出内容（实体类序列化之后的） byte []
				byte[] base64Bytes = android.util.Base64.decode(
						userBase64.getBytes(), Base64.DEFAULT);
				// new 一个byteArrayInputStream(字节数组输入流)
				ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
				// 反序列化
				ObjectInputStream ois = new ObjectInputStream(bais);
				// A stored object of another class or an incompatible version throws here, and the
				// catch below turns that into a null return.
				user = (UserBean) ois.readObject();
			}
		} catch (Exception e) {
			// Bad Base64, corrupt bytes and class mismatches are only printed, so the caller sees
			// null exactly as when nothing is stored and cannot tell the cases apart.
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * 设置当前用户对象
	 */
	public static void setCurrentUser(UserBean user) {
		// Passing null still stores a string: writeObject records a null reference, so a later
		// getCurrentUser decodes it and returns null.
		SharedPreferences sharedPreferences = getSharedPreferences();
		try {
			// 用 ByteArrayOutputStream (字节输出流) 来保存序列化的数据.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 将 ByteArrayOutputStream 让ObjectOutputStream来存储.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// 序列化这个用户对象.
			oos.writeObject(user);
			// 转化成byte[]数组.
			byte[] userBytes = baos.toByteArray();
			// 设置以Base64编码存储,返回一个字符串，可以存储起来...
			String userBase64 = new String(Base64.encode(userBytes,
					Base64.DEFAULT));
			// The value is the Base64 text of the serialized object, the exact form getCurrentUser
			// decodes.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("User", userBase64);
			// commit writes synchronously and blocks the calling thread until the file is saved.
			editor.commit();

		} catch (IOException e) {
			// Only IOException is caught; the failure happens before the editor is touched, so the
			// previously stored user remains.
			e.printStackTrace();
		}
	}

	/**
	 * 内容为json,转成UserBean对象
	 * 
	 * @param JSONString
	 * @return
	 */
	public static UserBean fromJSON(String JSONString) {
		// Null input returns null without calling JSONUtil; empty or malformed text is passed on,
		// and the result then depends on JSONUtil.fromJson.
		if (JSONString == null)
			return null;
		return JSONUtil.fromJson(JSONString, UserBean.class);
	}
	
	
}
