#!/usr/bin/env python3
"""Stand-in for the app's backend server (the real one can't be had here).

Answers every call of DsdHttpClient (POST or GET to /api/<call>) from its own state, seeded from
data.json beside this file: goods and their periods, categories, banners, notices, users and
participation records. A period's status follows its taken shares and its draw time against the
clock: 3 in progress, 2 revealing until its draw time, 1 revealed with a winner drawn from its
records. SMS codes are not sent anywhere: validateMobile prints them here, for the tester to read.
Images (/img/...) are one plain light-blue square; pages (/page/...) are a line of text.

Usage: python3 stubs/server/backend.py [port]   (default 8095, the app's server_url setting)
"""
import hashlib
import itertools
import json
import os
import random
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

CODE_BASE = 10000001
CALLS = {"signDevice", "getProfile", "regedit", "validateMobile", "getCategoryList", "getHomeIndexList",
         "getCategoryGoodList", "getBannerList", "getGGList", "getJxResultList", "getGoodDetail", "getCyInfoList"}
SORTS = {
    "rq": lambda g: -len(g["periods"][-1]["records"]),
    "new": lambda g: -g["created"],
    "jd": lambda g: -taken(g["periods"][-1]) / g["gtotail"],
    "zxrs": lambda g: -g["gtotail"],
}


def taken(period):
    return sum(r["cynumber"] for r in period["records"])


def fmt(ms):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(ms / 1000))


def solid_png(rgb, size=64):
    row = b"\x00" + bytes(rgb) * size
    body = zlib.compress(row * size)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", body) + chunk(b"IEND", b""))


class Store:
    def __init__(self, data, now_ms):
        self.lock = threading.Lock()
        self.users = {u["uid"]: dict(u, avatar="/img/avatar/%d.png" % u["uid"]) for u in data["users"]}
        self.categories = data["categories"]
        self.banners = data["banners"]
        self.notices = [{"uuid": i + 1, "content": text} for i, text in enumerate(data["notices"])]
        self.devices = {}
        self.sms = {}
        self.sms_ids = itertools.count(1)
        self.record_ids = itertools.count(1)
        self.goods = []
        for g in data["goods"]:
            good = {k: g[k] for k in ("uuid", "tilte", "cateid", "gtotail", "price", "zhuanqu")}
            good["created"] = now_ms + g["created"] * 1000
            plans = [(h["records"], now_ms + h["draw"] * 1000) for h in g["history"]] + [(g["records"], None)]
            good["periods"] = []
            start = good["created"]
            for number, (records, draw) in enumerate(plans, 1):
                period = {"periods": number, "createtime": start, "kjtime": draw, "records": []}
                step = (draw - start) // (len(records) + 1) if draw else 60000
                for i, (uid, count) in enumerate(records):
                    period["records"].append({"uuid": next(self.record_ids), "uid": uid, "cynumber": count,
                                              "time": start + step * (i + 1)})
                good["periods"].append(period)
                start = period["records"][-1]["time"] if period["records"] else start
            self.goods.append(good)

    # -- periods --
    def status(self, good, period, now_ms):
        if taken(period) < good["gtotail"] or period["kjtime"] is None:
            return 3
        return 2 if now_ms < period["kjtime"] else 1

    def codes(self, period):
        """Each record's share codes, numbered from CODE_BASE in the order the shares were taken."""
        out, nxt = [], CODE_BASE
        for r in period["records"]:
            out.append((r, list(range(nxt, nxt + r["cynumber"]))))
            nxt += r["cynumber"]
        return out

    def winner(self, good, period):
        """Lucky code: CODE_BASE plus the sum of the records' times (ms) modulo the total shares."""
        lucky = CODE_BASE + sum(r["time"] for r in period["records"]) % good["gtotail"]
        for record, codes in self.codes(period):
            if lucky in codes:
                return record, lucky
        return None, lucky

    def good_info(self, good):
        period = good["periods"][-1]
        return {"uuid": good["uuid"], "shuji": period["periods"], "price": good["price"], "status": 3,
                "gtotail": good["gtotail"], "cyrs": taken(period), "zhuanqu": good["zhuanqu"],
                "tilte": good["tilte"], "imgurl": "/img/goods/%d.png" % good["uuid"]}

    def find(self, goodid, number):
        for good in self.goods:
            if good["uuid"] == goodid and 1 <= number <= len(good["periods"]):
                return good, good["periods"][number - 1]
        return None, None


def page(items, params, size_key):
    index = max(int(params.get("pageindex", "1")), 1)
    size = max(int(params.get(size_key, "20")), 1)
    return items[(index - 1) * size: index * size]


class Api:
    def __init__(self, store):
        self.s = store

    def ok(self, data):
        return {"success": True, "data": data}

    def getHomeIndexList(self, p, now):
        flag = p.get("flag", "")
        goods = self.s.goods
        if flag == "ten":
            goods = [g for g in goods if g["zhuanqu"] == 1]
        goods = sorted(goods, key=SORTS.get(flag, SORTS["rq"]))
        return self.ok([self.s.good_info(g) for g in page(goods, p, "pageSize")])

    def getCategoryGoodList(self, p, now):
        cateid = int(p.get("cateid", "0"))
        goods = [g for g in self.s.goods if g["cateid"] == cateid]
        return self.ok([self.s.good_info(g) for g in page(goods, p, "pagesize")])

    def getCategoryList(self, p, now):
        return self.ok([dict(c, iconurl="/img/cate/%d.png" % c["cateid"]) for c in self.s.categories])

    def getBannerList(self, p, now):
        out = []
        for b in self.s.banners:
            item = {"uuid": b["uuid"], "type": b["type"], "tilte": b["tilte"], "imgurl": b["img"]}
            item.update({k: b[k] for k in ("clienturl", "gourl") if k in b})
            out.append(item)
        return self.ok(out)

    def getGGList(self, p, now):
        return self.ok(self.s.notices)

    def winner_fields(self, good, period):
        record, lucky = self.s.winner(good, period)
        if record is None:
            return {"partakeid": 0, "checkecy": False}
        user = self.s.users[record["uid"]]
        return {"partakeid": record["uuid"], "memberid": user["uid"], "nickname": user["nickname"],
                "avatar": user["avatar"], "cynumber": record["cynumber"], "xyhao": str(lucky), "ip": user["ip"]}

    def getJxResultList(self, p, now):
        rows = []
        for good in self.s.goods:
            for period in good["periods"]:
                status = self.s.status(good, period, now)
                if status == 3:
                    continue
                row = {"itemid": good["uuid"], "periods": period["periods"], "gtitle": good["tilte"],
                       "stauts": status, "jxtime": period["kjtime"], "endtime": period["kjtime"],
                       "imgrul": "/img/goods/%d.png" % good["uuid"]}
                if status == 1:
                    row.update(self.winner_fields(good, period))
                rows.append(row)
        rows.sort(key=lambda r: (-r["stauts"], -r["jxtime"]))
        return self.ok(page(rows, p, "pageSize"))

    def getGoodDetail(self, p, now):
        good, period = self.s.find(int(p.get("id", "0")), int(p.get("periods", "1")))
        if good is None:
            return {"success": False, "msg": "商品不存在"}
        status = self.s.status(good, period, now)
        uid = int(p.get("uid", "0"))
        mine = [codes for record, codes in self.s.codes(period) if uid and record["uid"] == uid]
        detail = {"uuid": good["uuid"], "periods": period["periods"], "prodname": good["tilte"],
                  "status": status, "zxq": good["gtotail"], "cyrs": taken(period), "price": good["price"],
                  "zhuanqu": good["zhuanqu"], "subperiods": len(good["periods"]),
                  "createtime": fmt(period["createtime"]),
                  "gmianimgurl": "/img/goods/%d.png" % good["uuid"],
                  "imgurdata": [{"imgurl": "/img/goods/%d-%d.png" % (good["uuid"], i)} for i in (1, 2, 3)],
                  "iscyflas": bool(mine), "usercynum": sum(len(c) for c in mine),
                  "groupxyhao": str([c for codes in mine for c in codes]).replace(" ", "") if mine else ""}
        if status != 3:
            detail.update({"kjtime": period["kjtime"], "endtime": period["kjtime"], "jxtime": fmt(period["kjtime"])})
        if status == 1:
            detail.update(self.winner_fields(good, period))
        return self.ok([detail])

    def getCyInfoList(self, p, now):
        good, period = self.s.find(int(p.get("id", "0")), int(p.get("periods", "1")))
        if good is None:
            return {"success": False, "msg": "商品不存在"}
        rows = []
        for r in sorted(period["records"], key=lambda r: -r["time"]):
            user = self.s.users[r["uid"]]
            rows.append({"uuid": r["uuid"], "createtime": fmt(r["time"]), "shuqi": period["periods"],
                         "memberid": user["uid"], "goodsid": good["uuid"], "nickname": user["nickname"],
                         "cynumber": r["cynumber"], "avatar": user["avatar"], "ip": user["ip"]})
        return self.ok(page(rows, p, "pagesize"))

    # -- device and accounts --
    def signDevice(self, p, now):
        imei = p.get("imei", "")
        self.s.devices[imei] = dict(p, signed=now)
        return {"code": 0, "msg": "ok"}

    def user_by_mobile(self, mobile):
        return next((u for u in self.s.users.values() if u["mobile"] == mobile), None)

    def validateMobile(self, p, now):
        mobile = p.get("mobile", "")
        if not mobile:
            return {"code": 1, "msg": "请输入手机号码"}
        if self.user_by_mobile(mobile):
            return {"code": 2, "msg": "该手机号码已注册"}
        smsid = next(self.s.sms_ids)
        code = "%06d" % random.randint(0, 999999)
        self.s.sms[smsid] = (mobile, code)
        print("SMS to %s: code %s (smsid %d)" % (mobile, code, smsid), flush=True)
        return {"code": 0, "smsid": smsid, "msg": "ok"}

    def profile(self, user):
        return {"code": 0, "uid": user["uid"], "userid": user["mobile"], "nickname": user["nickname"],
                "avatar": user["avatar"]}

    def regedit(self, p, now):
        mobile = p.get("mobile", "")
        if self.user_by_mobile(mobile):
            return {"code": 2, "msg": "该手机号码已注册"}
        if self.s.sms.get(int(p.get("smsid", "0"))) != (mobile, p.get("valcode", "")):
            return {"code": 3, "msg": "验证码错误"}
        del self.s.sms[int(p["smsid"])]
        uid = max(self.s.users) + 1
        self.s.users[uid] = {"uid": uid, "mobile": mobile, "nickname": "用户" + mobile[-4:], "ip": "本机",
                             "avatar": "/img/avatar/%d.png" % uid,
                             "pwd": hashlib.sha256(p.get("userpwd", "").encode()).hexdigest()}
        return self.profile(self.s.users[uid])

    def getProfile(self, p, now):
        user = self.s.users.get(int(p.get("uid", "0") or 0)) or self.user_by_mobile(p.get("userid", ""))
        if user is None:
            return {"code": 1, "msg": "用户不存在"}
        return self.profile(user)


def make_handler(api):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            self.answer(parse_qs(urlparse(self.path).query))

        def do_POST(self):
            length = int(self.headers.get("Content-Length", "0"))
            body = self.rfile.read(length).decode("utf-8")
            params = parse_qs(urlparse(self.path).query)
            params.update(parse_qs(body))
            self.answer(params)

        def answer(self, query):
            path = urlparse(self.path).path
            host = "http://" + self.headers.get("Host", "127.0.0.1")
            if path.startswith("/img/"):
                return self.send(200, "image/png", solid_png((144, 202, 249)))
            if path.startswith("/page/"):
                return self.send(200, "text/html; charset=utf-8", ("<html><body>%s</body></html>" % path).encode())
            name = path[len("/api/"):] if path.startswith("/api/") else ""
            if name not in CALLS:
                return self.send(404, "text/plain", b"not found")
            params = {k: v[-1] for k, v in query.items()}
            try:
                with api.s.lock:
                    reply = getattr(api, name)(params, int(time.time() * 1000))
            except ValueError:
                reply = {"success": False, "code": 1, "msg": "参数错误"}
            text = json.dumps(reply, ensure_ascii=False)
            text = text.replace('"/img/', '"' + host + "/img/").replace('"/page/', '"' + host + "/page/")
            self.send(200, "application/json; charset=utf-8", text.encode("utf-8"))

        def send(self, status, kind, body):
            self.send_response(status)
            self.send_header("Content-Type", kind)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, fmt, *args):
            pass

    return Handler


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8095
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
        store = Store(json.load(f), int(time.time() * 1000))
    server = ThreadingHTTPServer(("127.0.0.1", port), make_handler(Api(store)))
    print("backend stand-in listening on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
