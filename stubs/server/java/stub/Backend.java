/*
 * Keeps the seed file's users, sellers, orders, cash records, comments, product types, products,
 * services and messages in memory, giving each seeded record ids, a sellerId and a createTime
 * counted back from daysAgo or minutesAgo. call() answers device saves and login without a token;
 * for any other path, it maps the token to a user (401 if the token is unknown) and finds the
 * seller whose userList holds that user. It then routes by path prefix to handlers that throw
 * ApiError with a code; the order and money paths need that seller (403). The public buyer-side
 * methods change the same lists and push frames through BackendServer.push.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in backend's data and calls (part of the stand-in of stubs/, see BackendServer):
 * accounts, the seller, orders, money, comments, products, services, files, feedback and chats,
 * kept in memory from the seed file. {@link #call} answers one API path for the user of a token.
 */
public class Backend {
	/** an error reply: {code, errMsg} */
	public static class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static final long DAY = 24L * 3600 * 1000;
	private final BackendServer server;
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	private final List<JSONObject> sellers = new ArrayList<JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<JSONObject> cash = new ArrayList<JSONObject>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> types = new ArrayList<JSONObject>();
	private final List<JSONObject> products = new ArrayList<JSONObject>();
	private final List<JSONObject> services = new ArrayList<JSONObject>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<JSONObject> opinions = new ArrayList<JSONObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> checkCodes = new HashMap<String, String>();
	private final JSONArray orderItems;
	private final Random random = new Random();
	private int orderSeq = 3000;

	Backend(File seedFile, BackendServer server) throws IOException {
		this.server = server;
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		long now = System.currentTimeMillis();
		for (JSONObject u : list(seed, "users")) {
			users.put(u.getString("_id"), u);
		}
		sellers.addAll(list(seed, "sellers"));
		String sellerId = sellers.get(0).getString("_id");
		orderItems = seed.getJSONArray("orderItems");
		for (JSONObject o : list(seed, "orders")) {
			o.put("createTime", now - o.getIntValue("daysAgo") * DAY - 1000L * orders.size());
			o.remove("daysAgo");
			orders.add(newOrder(o, sellerId));
		}
		for (JSONObject c : list(seed, "cashHistory")) {
			cash.add(dated(c, sellerId, now));
		}
		for (JSONObject c : list(seed, "comments")) {
			comments.add(dated(c, sellerId, now));
		}
		for (JSONObject t : list(seed, "productTypes")) {
			t.put("sellerId", sellerId);
			types.add(t);
		}
		for (JSONObject p : list(seed, "products")) {
			String type = (String) p.remove("type");
			JSONArray typeList = new JSONArray();
			if (type != null && !type.isEmpty()) {
				typeList.add(new JSONObject(Collections.<String, Object>singletonMap("_id", type)));
			}
			p.put("productTypeList", typeList);
			p.put("sellerId", sellerId);
			products.add(p);
		}
		for (JSONObject s : list(seed, "services")) {
			if (!s.getBooleanValue("common")) {
				s.put("sellerId", sellerId);
			}
			services.add(s);
		}
		for (JSONObject m : list(seed, "messages")) {
			m.put("_id", UUID.randomUUID().toString());
			m.put("createTime", now - m.getIntValue("minutesAgo") * 60000L);
			m.remove("minutesAgo");
			messages.add(m);
		}
	}

	/** a seed record of the seller, created daysAgo days before now */
	private static JSONObject dated(JSONObject c, String sellerId, long now) {
		c.put("_id", UUID.randomUUID().toString());
		c.put("sellerId", sellerId);
		c.put("createTime", now - c.getIntValue("daysAgo") * DAY);
		c.remove("daysAgo");
		return c;
	}

	private static List<JSONObject> list(JSONObject seed, String key) {
		return seed.getJSONArray(key).toJavaList(JSONObject.class);
	}

	private JSONObject newOrder(JSONObject o, String sellerId) {
		o.put("_id", UUID.randomUUID().toString());
		o.put("sellerId", sellerId);
		o.put("buyerId", "u-buyer");
		o.put("orderItems", orderItems.clone());
		double total = 0;
		for (int i = 0; i < orderItems.size(); i++) {
			total += orderItems.getJSONObject(i).getDoubleValue("price") * orderItems.getJSONObject(i).getIntValue("count");
		}
		o.put("totalPrice", total + o.getDoubleValue("freight") - o.getDoubleValue("couponPrice"));
		return o;
	}

	// ---------------------------------------------------------------- dispatch

	synchronized Object call(String path, JSONObject req, byte[] body, String token) throws Exception {
		if (path.equals("/common/Device/save")) {
			JSONObject device = new JSONObject(req);
			devices.put(req.getString("_id"), device);
			return one("_id", req.getString("_id"));
		}
		if (path.equals("/account/User/login")) {
			return login(req);
		}
		String userId = token == null ? null : tokens.get(token);
		if (userId == null) {
			throw new ApiError(401, "未登录");
		}
		JSONObject user = users.get(userId);
		JSONObject seller = sellerOf(userId);
		if (path.startsWith("/crm/Seller/")) {
			return sellerCall(path.substring(12), req, seller);
		} else if (path.startsWith("/order/OrderInfo/")) {
			return orderCall(path.substring(17), req, need(seller));
		} else if (path.equals("/order/OrderComment/queryBySeller")) {
			List<JSONObject> items = where(comments, "sellerId", req.getString("sellerId"));
			JSONObject page = page(items, null);
			page.put("totalNum", items.size());
			return page;
		} else if (path.startsWith("/money/MoneyPool/")) {
			return moneyCall(path.substring(17), req, need(seller));
		} else if (path.startsWith("/product/ProductType/")) {
			return typeCall(path.substring(21), req);
		} else if (path.startsWith("/product/ProductInfo/")) {
			return productCall(path.substring(21), req);
		} else if (path.startsWith("/product/ServiceInfo/")) {
			return serviceCall(path.substring(21), req);
		} else if (path.equals("/file/FileItem/uploadByte_byteIn")) {
			String fileId = UUID.randomUUID().toString();
			files.put(fileId, body);
			return one("fileId", fileId);
		} else if (path.equals("/cms/Opinion/save")) {
			JSONObject opinion = new JSONObject(req);
			opinion.put("userId", userId);
			opinions.add(opinion);
			return one("_id", req.getString("_id"));
		} else if (path.startsWith("/im/") || path.equals("/account/User/getBaseInfo")) {
			return chatCall(path, req, user);
		}
		throw new ApiError(404, "没有这个接口: " + path);
	}

	private static JSONObject one(String key, Object value) {
		JSONObject ret = new JSONObject();
		ret.put(key, value);
		return ret;
	}

	private static JSONObject need(JSONObject seller) throws ApiError {
		if (seller == null) {
			throw new ApiError(403, "不是商家用户");
		}
		return seller;
	}

	private static List<JSONObject> where(List<JSONObject> all, String key, Object value) {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject o : all) {
			if (value != null && value.equals(o.get(key))) {
				ret.add(o);
			}
		}
		return ret;
	}

	private static JSONObject byId(List<JSONObject> all, String id) {
		for (JSONObject o : all) {
			if (o.getString("_id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject find(List<JSONObject> all, String id) throws ApiError {
		JSONObject o = byId(all, id);
		if (o == null) {
			throw new ApiError(404, "记录不存在: " + id);
		}
		return o;
	}

	/** one page of items: pageNo and pageSize from the request (all of them when pageSize is absent) */
	private static JSONObject page(List<JSONObject> items, JSONObject req) {
		int pageSize = req == null || req.get("pageSize") == null ? Math.max(1, items.size()) : req.getIntValue("pageSize");
		int pageNo = req == null || req.get("pageNo") == null ? 1 : req.getIntValue("pageNo");
		int from = Math.min(items.size(), (pageNo - 1) * pageSize);
		JSONObject ret = new JSONObject();
		ret.put("items", new JSONArray(new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + pageSize)))));
		ret.put("totalPage", (items.size() + pageSize - 1) / pageSize);
		ret.put("totalNum", items.size());
		ret.put("pageNo", pageNo);
		ret.put("pageSize", pageSize);
		return ret;
	}

	// ---------------------------------------------------------------- accounts and seller

	private JSONObject login(JSONObject req) throws ApiError {
		for (JSONObject u : users.values()) {
			if (u.getString("loginName").equals(req.getString("loginName"))
					&& u.getString("password").equals(req.getString("password"))) {
				String token = UUID.randomUUID().toString();
				tokens.put(token, u.getString("_id"));
				JSONObject ret = new JSONObject();
				ret.put("_id", u.getString("_id"));
				ret.put("loginName", u.getString("loginName"));
				ret.put("name", u.getString("name"));
				ret.put("token", token);
				return ret;
			}
		}
		throw new ApiError(400, "账号或密码错误");
	}

	private JSONObject sellerOf(String userId) {
		for (JSONObject s : sellers) {
			if (s.getJSONArray("userList").contains(userId)) {
				return s;
			}
		}
		return null;
	}

	/** the seller as the app reads it: no password, sellTimeStatus worked out from the state and hours */
	private static JSONObject sellerView(JSONObject s) {
		JSONObject v = new JSONObject(new LinkedHashMap<String, Object>(s));
		v.remove("cashPassword");
		v.remove("restMoney");
		boolean open = "1".equals(s.getString("sellStatus"));
		String hours = s.getString("daySellTime");
		if (open && hours != null && hours.contains("-")) {
			String now = new SimpleDateFormat("HH:mm").format(new Date());
			String[] range = hours.split("-");
			open = now.compareTo(range[0].trim()) >= 0 && now.compareTo(range[1].trim()) <= 0;
		}
		v.put("sellTimeStatus", open);
		return v;
	}

	/** the digest the app sends for a cash password (MessageDigestUtils: SHA-1, hex) */
	static String digest(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static void checkCashPassword(JSONObject seller, String sent) throws Exception {
		String stored = seller.getString("cashPassword");
		if (stored == null || sent == null || !digest(stored).equalsIgnoreCase(sent)) {
			throw new ApiError(400, "交易密码错误");
		}
	}

	private Object sellerCall(String op, JSONObject req, JSONObject own) throws Exception {
		if (op.equals("getSeller")) {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject s : sellers) {
				if ((req.containsKey("_userList") && s.getJSONArray("userList").contains(req.getString("_userList")))
						|| (req.containsKey("__id") && s.getString("_id").equals(req.getString("__id")))) {
					items.add(sellerView(s));
				}
			}
			return page(items, null);
		}
		JSONObject seller = need(own);
		if (op.equals("save")) {
			for (String k : req.keySet()) {
				if (k.equals("_id") || k.equals("cashPassword") || k.equals("restMoney")) {
					continue;
				}
				Object v = req.get(k);
				if (k.equals("sellStatus")) {
					v = String.valueOf(v);
				} else if (k.equals("icon") && v instanceof JSONArray) {
					v = ((JSONArray) v).getJSONObject(0).getString("_id");
				}
				seller.put(k, v);
			}
			return sellerView(seller);
		} else if (op.equals("getCheckCode")) {
			String code = String.format("%06d", random.nextInt(1000000));
			checkCodes.put(req.getString("phone"), code);
			return new JSONObject();
		} else if (op.equals("setCashPassword")) {
			String code = checkCodes.get(req.getString("phoneNumber"));
			if (code == null || !code.equals(req.getString("code")) || !req.getString("phoneNumber").equals(seller.getString("safePhone"))) {
				throw new ApiError(400, "验证码错误");
			}
			String password = req.getString("cashPassword");
			if (password == null || !password.matches("^[a-zA-Z0-9]{6,}$")) {
				throw new ApiError(400, "交易密码只能是6位以上的字母或数字");
			}
			checkCodes.remove(req.getString("phoneNumber"));
			seller.put("cashPassword", password);
			seller.put("hasPassword", true);
			return sellerView(seller);
		} else if (op.equals("setBank")) {
			checkCashPassword(seller, req.getString("cashPassword"));
			JSONObject values = new JSONObject();
			for (String k : new String[] { "bankName", "bankUser", "bankId" }) {
				seller.put(k, req.getString(k));
				values.put(k, req.getString(k));
			}
			return one("values", values);
		}
		throw new ApiError(404, "没有这个接口: " + op);
	}

	// ---------------------------------------------------------------- orders

	private static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	private static boolean valid(JSONObject o) {
		return o.getIntValue("cancelStatus") == 0;
	}

	private List<JSONObject> ordersOf(JSONObject seller) {
		List<JSONObject> ret = where(orders, "sellerId", seller.getString("_id"));
		Collections.sort(ret, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime"));
			}
		});
		return ret;
	}

	private Object orderCall(String op, JSONObject req, JSONObject seller) throws Exception {
		List<JSONObject> mine = ordersOf(seller);
		if (op.equals("sellerOrderList")) {
			String type = req.getString("selectType");
			String today = day(System.currentTimeMillis());
			String search = req.getString("searchValue");
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject o : mine) {
				boolean in;
				if ("new".equals(type)) {
					in = o.getIntValue("orderStatus") == 1 && valid(o);
				} else if ("today".equals(type)) {
					in = day(o.getLongValue("createTime")).equals(today);
				} else if ("everyDay".equals(type)) {
					in = day(o.getLongValue("createTime")).equals(req.getString("dayStr"));
				} else if ("search".equals(type)) {
					in = search != null && !search.isEmpty() && (o.getString("orderNo").contains(search)
							|| o.getString("sendName").contains(search) || o.getString("sendContactPhone").contains(search)
							|| o.getString("sendAddress").contains(search));
				} else {
					in = "history".equals(type);
				}
				if (in) {
					items.add(o);
				}
			}
			return page(items, req);
		} else if (op.equals("accept") || op.equals("reject") || op.equals("send")) {
			JSONObject o = find(mine, req.getString("_id"));
			if (op.equals("accept")) {
				o.put("orderStatus", 2);
			} else if (op.equals("reject")) {
				o.put("cancelStatus", -2);
			} else {
				o.put("orderStatus", 3);
			}
			return o;
		} else if (op.equals("getStoreTotal")) {
			String today = day(System.currentTimeMillis());
			double todayTotal = 0, all = 0, withdrawn = 0;
			int todayCount = 0;
			for (JSONObject o : mine) {
				if (valid(o)) {
					all += o.getDoubleValue("totalPrice");
					if (day(o.getLongValue("createTime")).equals(today)) {
						todayTotal += o.getDoubleValue("totalPrice");
						todayCount++;
					}
				}
			}
			for (JSONObject c : where(cash, "sellerId", seller.getString("_id"))) {
				if (c.getIntValue("cashStatus") == 1) {
					withdrawn -= c.getDoubleValue("money");
				}
			}
			JSONObject ret = new JSONObject();
			ret.put("todayOrder", total(todayTotal, todayCount));
			ret.put("allOrder", total(all, 0));
			ret.put("cashMoney", total(withdrawn, 0));
			return ret;
		} else if (op.equals("getOrderStatistics")) {
			String month = req.getString("yearStr");
			Map<String, double[]> days = new java.util.TreeMap<String, double[]>();
			double monthTotal = 0;
			int monthCount = 0;
			for (JSONObject o : mine) {
				String d = day(o.getLongValue("createTime"));
				if (valid(o) && d.startsWith(month + "-")) {
					double[] sum = days.get(d);
					if (sum == null) {
						days.put(d, sum = new double[2]);
					}
					sum[0] += o.getDoubleValue("totalPrice");
					sum[1]++;
					monthTotal += o.getDoubleValue("totalPrice");
					monthCount++;
				}
			}
			JSONArray every = new JSONArray();
			for (Map.Entry<String, double[]> e : days.entrySet()) {
				JSONObject row = total(e.getValue()[0], (int) e.getValue()[1]);
				row.put("timeStr", e.getKey());
				every.add(row);
			}
			JSONObject ret = new JSONObject();
			ret.put("everyOrder", every);
			ret.put("monthOrder", total(monthTotal, monthCount));
			return ret;
		}
		throw new ApiError(404, "没有这个接口: " + op);
	}

	private static JSONObject total(double totalPrice, int count) {
		JSONObject ret = new JSONObject();
		ret.put("totalPrice", Math.round(totalPrice * 100) / 100.0);
		ret.put("scount", count);
		return ret;
	}

	// ---------------------------------------------------------------- money

	private Object moneyCall(String op, JSONObject req, JSONObject seller) throws Exception {
		if (op.equals("getRestMoney")) {
			JSONObject ret = new JSONObject();
			double rest = seller.getDoubleValue("restMoney");
			ret.put("restMoney", rest);
			ret.put("cushStatus", rest > 0);
			return ret;
		} else if (op.equals("getHistoryCash")) {
			List<JSONObject> items = where(cash, "sellerId", seller.getString("_id"));
			Collections.reverse(items);
			return page(items, null);
		} else if (op.equals("applyforCash")) {
			checkCashPassword(seller, req.getString("cashPassword"));
			double money = req.getDoubleValue("applyMoney");
			double rest = seller.getDoubleValue("restMoney");
			if (money <= 0 || money > rest) {
				throw new ApiError(400, "提现金额不能超过现有资金");
			}
			JSONObject record = new JSONObject();
			record.put("_id", UUID.randomUUID().toString());
			record.put("sellerId", seller.getString("_id"));
			record.put("money", -money);
			record.put("cashStatus", 0);
			record.put("createTime", System.currentTimeMillis());
			cash.add(record);
			seller.put("restMoney", Math.round((rest - money) * 100) / 100.0);
			return record;
		}
		throw new ApiError(404, "没有这个接口: " + op);
	}

	// ---------------------------------------------------------------- product types and products

	private Object typeCall(String op, JSONObject req) throws Exception {
		if (op.equals("query")) {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject t : where(types, "sellerId", req.getString("_sellerId"))) {
				if (t.getString("pid").equals(req.getString("_pid"))) {
					items.add(t);
				}
			}
			return page(items, req);
		} else if (op.equals("save")) {
			JSONObject t = byId(types, req.getString("_id"));
			if (t == null) {
				t = new JSONObject();
				types.add(t);
			}
			t.putAll(req);
			return t;
		} else if (op.equals("del")) {
			JSONObject t = find(types, req.getString("_id"));
			types.remove(t);
			types.removeAll(where(types, "pid", t.getString("_id")));
			return new JSONObject();
		}
		throw new ApiError(404, "没有这个接口: " + op);
	}

	private String typeOf(JSONObject product) {
		JSONArray list = product.getJSONArray("productTypeList");
		return list == null || list.isEmpty() ? null : list.getJSONObject(0).getString("_id");
	}

	private JSONObject typeById(String id) {
		return id == null ? null : byId(types, id);
	}

	private Object productCall(String op, JSONObject req) throws Exception {
		List<JSONObject> mine = where(products, "sellerId", req.getString("_sellerId"));
		if (op.equals("query")) {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject p : mine) {
				if ((req.containsKey("__id") && p.getString("_id").equals(req.getString("__id")))
						|| (req.containsKey("_productTypeList") && req.getString("_productTypeList").equals(typeOf(p)))) {
					items.add(p);
				}
			}
			return page(items, req);
		} else if (op.equals("getProductsNoDir") || op.equals("getProductsByDirId")) {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject p : mine) {
				JSONObject type = typeById(typeOf(p));
				boolean in = op.equals("getProductsNoDir") ? type == null
						: type != null && (type.getString("_id").equals(req.getString("typeId")) || type.getString("pid").equals(req.getString("typeId")));
				if (in) {
					items.add(p);
				}
			}
			return page(items, req);
		} else if (op.equals("getProductInfo")) {
			JSONObject p = new JSONObject(new LinkedHashMap<String, Object>(find(products, req.getString("_id"))));
			JSONObject type = typeById(typeOf(p));
			if (type != null && !"-1".equals(type.getString("pid"))) {
				p.put("typeIdSub", type.getString("_id"));
				p.put("typeNameSub", type.getString("name"));
				type = typeById(type.getString("pid"));
			}
			if (type != null) {
				p.put("typeId", type.getString("_id"));
				p.put("typeName", type.getString("name"));
			}
			return p;
		} else if (op.equals("save")) {
			JSONObject p = byId(products, req.getString("_id"));
			if (p == null) {
				p = new JSONObject();
				p.put("productTypeList", new JSONArray());
				products.add(p);
			}
			for (String k : req.keySet()) {
				Object v = req.get(k);
				if (k.equals("icon") && v instanceof JSONArray) {
					v = ((JSONArray) v).getJSONObject(0).getString("_id");
				} else if (k.equals("stockNum")) {
					v = req.getIntValue(k);
				}
				p.put(k, v);
			}
			return p;
		} else if (op.equals("del")) {
			products.remove(find(products, req.getString("_id")));
			return new JSONObject();
		}
		throw new ApiError(404, "没有这个接口: " + op);
	}

	// ---------------------------------------------------------------- services

	private Object serviceCall(String op, JSONObject req) throws Exception {
		String sellerId = req.getString("sellerId");
		if (op.equals("getAllServiceBySeller")) {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject s : services) {
				if (s.getBooleanValue("common")) {
					JSONObject v = new JSONObject(new LinkedHashMap<String, Object>(s));
					JSONArray enabled = s.getJSONArray("enabledSellers");
					boolean on = enabled != null && enabled.contains(sellerId);
					v.remove("enabledSellers");
					v.put("sellerId", on ? sellerId : "");
					v.put("isEnabled", on);
					items.add(v);
				} else if (sellerId != null && sellerId.equals(s.getString("sellerId"))) {
					items.add(s);
				}
			}
			return page(items, null);
		} else if (op.equals("setServiceState")) {
			JSONObject s = find(services, req.getString("serviceId"));
			String type = req.getString("type");
			boolean on;
			if ("custom".equals(type)) {
				on = !s.getBooleanValue("isEnabled");
				s.put("isEnabled", on);
			} else {
				JSONArray enabled = s.getJSONArray("enabledSellers");
				if (enabled == null) {
					s.put("enabledSellers", enabled = new JSONArray());
				}
				enabled.remove(sellerId);
				on = "add".equals(type);
				if (on) {
					enabled.add(sellerId);
				}
			}
			return one("type", on ? "add" : "remove");
		} else if (op.equals("saveServiceBySeller")) {
			String action = req.getString("action");
			JSONObject s = byId(services, req.getString("_id"));
			if ("delete".equals(action)) {
				services.remove(find(services, req.getString("_id")));
			} else {
				if (s == null) {
					s = new JSONObject();
					s.put("isEnabled", true);
					services.add(s);
				}
				s.putAll(req);
				s.remove("action");
				s.put("common", false);
			}
			return one("action", action);
		}
		throw new ApiError(404, "没有这个接口: " + op);
	}

	// ---------------------------------------------------------------- chats

	private String partnerOf(JSONObject m, String userId) {
		return userId.equals(m.getString("sender")) ? m.getString("reciver") : userId.equals(m.getString("reciver")) ? m.getString("sender") : null;
	}

	private Object chatCall(String path, JSONObject req, JSONObject user) throws Exception {
		String me = user.getString("_id");
		if (path.equals("/account/User/getBaseInfo")) {
			JSONObject seller = sellerOf(req.getString("_id"));
			JSONObject info = new JSONObject();
			info.put("_id", req.getString("_id"));
			info.put("seller", seller == null ? null : sellerView(seller));
			return info;
		} else if (path.equals("/im/ChatRecord/getMyChats")) {
			Map<String, JSONObject> chats = new LinkedHashMap<String, JSONObject>();
			for (JSONObject m : messages) {
				String partner = partnerOf(m, me);
				if (partner != null) {
					JSONObject chat = new JSONObject();
					chat.put("reciverId", partner);
					chat.put("name", users.get(partner).getString("name"));
					chat.put("icon", users.get(partner).getString("icon"));
					chat.put("lastContent", m.getString("content"));
					chat.put("lastChatTime", m.getLongValue("createTime"));
					chats.put(partner, chat);
				}
			}
			return page(new ArrayList<JSONObject>(chats.values()), null);
		} else if (path.equals("/im/ImMsg/getChatLastMsg")) {
			String partner = req.getString("chatId");
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject m : messages) {
				if (partner.equals(partnerOf(m, me))) {
					if (me.equals(m.getString("reciver"))) {
						m.put("read", true);
					}
					JSONObject v = new JSONObject(new LinkedHashMap<String, Object>(m));
					v.remove("read");
					items.add(v);
				}
			}
			return page(items, null);
		} else if (path.equals("/im/ImMsg/getMyNewMsgCount")) {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (JSONObject m : messages) {
				String partner = partnerOf(m, me);
				if (partner != null) {
					int c = counts.containsKey(partner) ? counts.get(partner) : 0;
					counts.put(partner, c + (me.equals(m.getString("reciver")) && !m.getBooleanValue("read") ? 1 : 0));
				}
			}
			JSONArray items = new JSONArray();
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				JSONObject row = one("chatId", e.getKey());
				row.put("count", e.getValue());
				items.add(row);
			}
			return one("items", items);
		}
		throw new ApiError(404, "没有这个接口: " + path);
	}

	/** a chat message sent over the websocket, stored unread for its receiver */
	synchronized JSONObject storeMessage(JSONObject content) {
		JSONObject m = new JSONObject(new LinkedHashMap<String, Object>(content));
		m.remove("_resp_id");
		if (m.getString("_id") == null) {
			m.put("_id", UUID.randomUUID().toString());
		}
		m.put("createTime", System.currentTimeMillis());
		m.put("read", false);
		messages.add(m);
		return m;
	}

	synchronized byte[] file(String fileId) {
		return fileId == null ? null : files.get(fileId);
	}

	// ---------------------------------------------------------------- the buyer's side and the phone, for tests

	/** the buyer places an order; the seller's app is told over the websocket */
	public synchronized JSONObject placeOrder(String sendName, String phone, String address) {
		JSONObject o = new JSONObject();
		o.put("orderNo", "N" + (++orderSeq));
		o.put("sendName", sendName);
		o.put("sendContactPhone", phone);
		o.put("sendAddress", address);
		o.put("createTime", System.currentTimeMillis());
		o.put("orderStatus", 1);
		o.put("payStatus", 2);
		o.put("cancelStatus", 0);
		orders.add(newOrder(o, sellers.get(0).getString("_id")));
		pushOrder("booking", o.getString("orderNo"));
		return o;
	}

	/** the buyer cancels an order */
	public synchronized void cancelOrder(String orderNo) {
		for (JSONObject o : orders) {
			if (o.getString("orderNo").equals(orderNo)) {
				o.put("cancelStatus", -1);
			}
		}
		pushOrder("cancel", orderNo);
	}

	/** the buyer urges an order */
	public void urgeOrder(String orderNo) {
		pushOrder("urge", orderNo);
	}

	private void pushOrder(String status, String orderNo) {
		JSONObject content = one("status", status);
		content.put("orderNo", orderNo);
		JSONObject frame = one("actionPath", "1:post@/order/OrderInfo/order_notifi");
		frame.put("content", content);
		server.push(frame, null);
	}

	/** the buyer writes to the seller: stored unread and pushed as notifi_msg */
	public void buyerSays(String text) {
		JSONObject content = one("sender", "u-buyer");
		content.put("reciver", "u-seller");
		content.put("content", text);
		content.put("deviceId", "buyer-phone");
		server.push(BackendServer.notifiMsg(storeMessage(content)), null);
	}

	/** logs a user in as the app does: the login reply, with the user's seller record as storeInfo */
	public synchronized JSONObject signIn(String loginName, String password) throws ApiError {
		JSONObject ret = login(one("loginName", loginName).fluentPut("password", password));
		JSONObject seller = sellerOf(ret.getString("_id"));
		ret.put("storeInfo", seller == null ? null : sellerView(seller).fluentPut("iconStr", seller.getString("icon")));
		return ret;
	}

	/** the code the seller's safe phone received */
	public synchronized String checkCodeSentTo(String phone) {
		return checkCodes.get(phone);
	}

	/** a stored record by the value of one field, for checks */
	public synchronized JSONObject record(String kind, String key, Object value) {
		Map<String, List<JSONObject>> all = new HashMap<String, List<JSONObject>>();
		all.put("orders", orders);
		all.put("sellers", sellers);
		all.put("products", products);
		all.put("types", types);
		all.put("services", services);
		all.put("cash", cash);
		all.put("opinions", opinions);
		all.put("messages", messages);
		all.put("devices", new ArrayList<JSONObject>(devices.values()));
		List<JSONObject> found = where(all.get(kind), key, value);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}
}
