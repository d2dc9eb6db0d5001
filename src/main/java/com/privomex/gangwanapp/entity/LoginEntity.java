/*
 * Holds the fields of a login result: result and message text, user identity and role, contact
 * details, account counters, two flags and a list of SellRoleFun entries. Counts and amounts such
 * as balance, countOfCart and the integral values are kept as strings, so they must be parsed
 * before any arithmetic. Every field except vip_unicom is private behind a getter and setter.
 */
package com.privomex.gangwanapp.entity;

import java.util.List;

public class LoginEntity {

	/**
	 * result is a string, not a boolean, so any success check compares its text. Nothing in this
	 * class defines which values mean success.
	 */
	private String result;

	private String userRole;

	private String user_id;

	private String message;

	private String mobile;

	private String address_num;

	/**
	 * The balance is stored as text, so a value such as "12.50" must be parsed, for example with
	 * Double.parseDouble, before it is compared. A null value makes that parse throw
	 * NullPointerException, and an empty string makes it throw NumberFormatException.
	 */
	private String balance;

	private String countOfCart;

	private String integral_unuse;

	private String integral_used;

	/**
	 * The boolean getters are named isQuestion and isVerifyCode, so bean introspection names these
	 * properties question and verifyCode.
	 */
	private boolean question;

	private String order_undelivered;

	private String transport_num;

	private String username;

	private String user_credit;

	private boolean verifyCode;

	/**
	 * This is the only public field and the only one without a getter or setter. It is reached
	 * only by direct field access, never through accessor calls.
	 */
	public int vip_unicom;

	private String email;

	private String nickName;

	private String authInfo;

	private String gradeMsg;
	
	/**
	 * The list is stored and returned by reference and is null until setRole_array runs.
	 */
	private List<SellRoleFun> role_array;

	public String getAddress_num() {
		return address_num;
	}

	public String getAuthInfo() {
		return authInfo;
	}

	public String getBalance() {
		return balance;
	}

	public String getCountOfCart() {
		return countOfCart;
	}

	public String getEmail() {
		return email;
	}

	public String getGradeMsg() {
		return gradeMsg;
	}

	public String getIntegral_unuse() {
		return integral_unuse;
	}

	public String getIntegral_used() {
		return integral_used;
	}

	public String getMessage() {
		return message;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public String getOrder_undelivered() {
		return order_undelivered;
	}

	public String getResult() {
		return result;
	}
	public List<SellRoleFun> getRole_array() {
		return role_array;
	}
	public String getTransport_num() {
		return transport_num;
	}

	public String getUserRole() {
		return userRole;
	}

	public String getUser_credit() {
		return user_credit;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public boolean isQuestion() {
		return question;
	}
	public boolean isVerifyCode() {
		return verifyCode;
	}
	public void setAddress_num(String address_num) {
		this.address_num = address_num;
	}
	

	public void setAuthInfo(String authInfo) {
		this.authInfo = authInfo;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setCountOfCart(String countOfCart) {
		this.countOfCart = countOfCart;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGradeMsg(String gradeMsg) {
		this.gradeMsg = gradeMsg;
	}

	public void setIntegral_unuse(String integral_unuse) {
		this.integral_unuse = integral_unuse;
	}

	public void setIntegral_used(String integral_used) {
		this.integral_used = integral_used;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOrder_undelivered(String order_undelivered) {
		this.order_undelivered = order_undelivered;
	}

	public void setQuestion(boolean question) {
		this.question = question;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setRole_array(List<SellRoleFun> role_array) {
		this.role_array = role_array;
	}
	public void setTransport_num(String transport_num) {
		this.transport_num = transport_num;
	}
	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
	public void setUser_credit(String user_credit) {
		this.user_credit = user_credit;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVerifyCode(boolean verifyCode) {
		this.verifyCode = verifyCode;
	}

}
