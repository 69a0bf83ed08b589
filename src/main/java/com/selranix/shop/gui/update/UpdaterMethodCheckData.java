/*
 * Adds the licence and version checks to the updater. checkForUpdate pings first and fetches the
 * spring database if either database is missing, then starts both dependency downloaders. It then
 * posts the licence fields to the crack-check endpoint and posts the key, with the token from that
 * reply, to the version endpoint. When the answer carries a version it calls downloadUpdate.
 * checkCracked runs only the crack-check post. Both methods store the parsed reply in the shared
 * checkojb, whose token the later download requests reuse.
 */
package com.selranix.shop.gui.update;

import com.bean.Appversion;
import com.solratia.client.impl.JsoupPostRequest;
import com.selranix.shop.gui.update.github.CuulongbaoDepenecies;
import com.selranix.shop.gui.update.github.JavaDepenecies;
import com.selranix.shop.gui.update.network.JwtResponseModel;

import datetime.CBData;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import library.NetWork;

import org.fseek.simon.swingi18n.components.I18nTool;
import org.jsoup.nodes.Document;

public abstract class UpdaterMethodCheckData extends UpdaterMethodDownload {
	UpdaterMethodCheckData(JFrame f) {
		super(f);
	}

	/**
	 * True only when both the free and the spring database files are present.
	 */
	public boolean checkData(){
		l("checkData()");
		if(freeDatabase.exists() && springDatabase.exists()) {
			 return true;
		 }else {
			 return false;
		 }
	}
	
	public void checkForUpdate(JFrame f, boolean auto) {
		l("checkForUpdate()");
		// Locking on initKey makes concurrent update checks run one after another.
		synchronized (initKey) {
			l("free trial " + h2tool.isFree());
			state = "checkForUpdate";
			l("checkForUpdate");
			// With no network the check ends silently, even for a manual check.
			if (!NetWork.ping()) {
				return;
			}
			if (!checkData()) {
				downloadSpringDatabase();
			}
			new JavaDepenecies().start();
			new CuulongbaoDepenecies().start();
			JsoupPostRequest request = new JsoupPostRequest();
			try {
				Document doc = null;
				String text = null;
				if (freeDatabase.exists()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("key", h2tool.getKey());
					map.put("startTime", "" + h2tool.getStartTime());
					map.put("duration", "" + h2tool.getDuration());
					map.put("type", "" + h2tool.getType());
					map.put("limitorder", "" + h2tool.getLimitorder());
					l("checkCracked " + CBData.checkcrack());
					// Up to five attempts. "cracked" stops the whole check, "change" fetches the
					// refund database and stops, and any other result ends the loop. After a fifth
					// failed attempt a dialog appears only if the network answers a ping.
					for (int i = 0; i < 5; i++) {
						try {
							doc = request.post(CBData.checkcrack(), null, map);
							text = doc.text();
							l("text " + text);
							checkojb = gson.fromJson(text, JwtResponseModel.class);
							text = checkojb.getResult();
							l("text " + text);
							if (text.equals("cracked")) {
								return;
							} else if (text.equals("change")) {
								downloadRefund();
								return;
							}
							break;
						} catch (Exception exc) {
							System.out.println(exc.getMessage());
							NetWork.ping();
							if (i == 4) {
								boolean ping=NetWork.ping();
								if(ping) {
									showDialog("bad internet", "Có lỗi");
								}
							}
						}
					}
				}
				
				
				// This point is also reached when the free database is missing; checkojb then
				// keeps whatever an earlier call left, and a null there throws into the outer
				// catch.
				l(appInfo.getCheckNewVersion());
				l("UpdaterData.h2tool.getKey() " + UpdaterData.h2tool.getKey());
				splash.showText("Check for updates");
				String url = appInfo.getCheckNewVersion();
				l(checkojb.getToken());
				JsoupPostRequest request2 = new JsoupPostRequest();
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("key", UpdaterData.h2tool.getKey());
				request2.setToken(checkojb.getToken());
				l("request2 post() " + url);
				doc = request2.post(url, null, map1);

				try {
					text = doc.text();
					l("appInfo.getCheckNewVersion() " + text);
					// A reply containing "version" is parsed as the new release. Any other text is
					// used as a translation key and shown only for manual checks.
					if (text.indexOf("version") != -1) {
						appversion = gson.fromJson(text, Appversion.class);
						downloadUpdate();
					} else {
						if (!auto) {
							JOptionPane.showMessageDialog(f, I18nTool.translate(text));
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!auto) {
						JOptionPane.showMessageDialog(f, "Cập nhật có lỗi, vui lòng kiểm tra kết nối mạng");
					}
					return;
				}
			} catch (Exception exc) {
				exc.printStackTrace();
				if (!auto) {
					JOptionPane.showMessageDialog(f, "Cập nhật có lỗi, vui lòng kiểm tra kết nối mạng");
				}
			}

		}
	}

	/**
	 * Sends the same licence fields as checkForUpdate and returns true only for a "cracked"
	 * result. Each offline pass sleeps one second, so five offline passes take about five seconds
	 * and end in false. Exceptions, including a null result, fall to false on the last pass.
	 */
	public boolean checkCracked() {
		l("checkCracked()");
		JsoupPostRequest request = new JsoupPostRequest();
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", h2tool.getKey());
		map.put("startTime", "" + h2tool.getStartTime());
		map.put("duration", "" + h2tool.getDuration());
		map.put("type", "" + h2tool.getType());
		map.put("limitorder", "" + h2tool.getLimitorder());
		try {
			Document doc = null;
			String text = null;
			for (int i = 0; i < 5; i++) {
				try {
					boolean ping=NetWork.ping();
					if(ping) {
						l("i= " + i);
						doc = request.post(CBData.checkcrack(), null, map);
						text = doc.text();
						l("text " + text);
						checkojb = gson.fromJson(text, JwtResponseModel.class);
						text = checkojb.getResult();
						l("text " + text);
						if (text.equals("cracked")) {
							return true;
						} else {
							return false;
						}
					}else {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
					if (i == 4) {
						if(NetWork.ping()) {
							showDialog("bad internet", "Có lỗi");
							return false;
						}else {
							return false;
						}
						
					}
				} catch (Exception e) {
					if (i == 4) {
						if(NetWork.ping()) {
							showDialog("bad internet", "Có lỗi");
						}
						return false;
					}
				}
			}
			return false;
		} catch (Exception exc) {
			return false;
		}
	}
}
