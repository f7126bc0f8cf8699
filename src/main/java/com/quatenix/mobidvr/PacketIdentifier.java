package com.quatenix.mobidvr;

/**
 * Packet type IDs. Each answer repeats its request's low three bytes, with top byte 0x0B changed
 * to 0xAB. For example, login is 0x0B010001 and its answer is 0xAB010001.
 */
public class PacketIdentifier 
{
	// Request
	public final static int ID_REQ_HEARTBEAT = 0x0B000000;		// client alive
	public final static int ID_REQ_HWINFO = 0x0B000001;			// client 의 H/W 정보 요청
	public final static int ID_REQ_OSINFO = 0x0B000002;			// client 의 OS 정보 요청  
	public final static int ID_REQ_PROTO_VER = 0x0B000003;		// 패킷 버전 정보 요청
	public final static int ID_REQ_LOGIN = 0x0B010001;			// login
	public final static int ID_REQ_LOGOUT = 0x0B010002;			// logout
	public final static int ID_REQ_OPENCHANNEL = 0x0B010003;	// 실시간 비디오 채널 열기   
	public final static int ID_REQ_CLOSECHANNEL = 0x0B010004;	// 실시간 비디오 채널 닫기    
	public final static int ID_REQ_CONTROL_PTZ = 0x0B030001;	// PTZ 제어 
	public final static int ID_REQ_PTZ_OSD_MENU = 0x0B030002;	// PTZ OSD MENU 키보드 제어
	
	// Answer
	public final static int ID_ANS_HEARTBEAT = 0xAB000000;		// 클라이언트 동작 상태 응답   
	public final static int ID_ANS_HWINFO = 0xAB000001;			// 클라이언트 H/W 정보 응답   
	public final static int ID_ANS_OSINFO = 0xAB000002;			// 클라이언트 OS 정보 응답    
	public final static int ID_ANS_PROTO_VER = 0xAB000003;		// 패킷 버전 확인 응답        
	public final static int ID_ANS_LOGIN = 0xAB010001;			// 로그인 정보 응답   
	public final static int ID_ANS_LOGOUT = 0xAB010002;			// 로그아웃 정보 응답   
	public final static int ID_ANS_OPENCHANNEL = 0xAB010003;	// 실시간 비디오 채널 열기 응답   
	public final static int ID_ANS_CLOSECHANNEL = 0xAB010004;	// 실시간 비디오 채널 닫기 응답
	public final static int ID_ANS_CONTROL_PTZ = 0xAB030001;	// PTZ 제어 응답   
	public final static int ID_ANS_PTZ_OSD_MENU = 0xAB030002;	// PTZ OSD MENU 키보드 제어 응답   
	
	// Video
	public final static int ID_TRANSPORTEDVIDEO = 0xAB020001;	// client 의 실시간 비디오 수신
	
}
