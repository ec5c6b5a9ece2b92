#!/usr/bin/env python3
"""A small working stand-in for the Omnilife app's API server, for running and testing the app here.

Usage: python3 stubs/api_server.py PORT DATAFILE

Listens on 127.0.0.1:PORT (0 picks a free port) and prints "READY <port>" once it accepts
requests. State is read from the JSON file DATAFILE (stubs/seed.json is the shipped seed), kept in
memory only and never written back. Writes (ticket/buy, customerticket/share, rgo/purchase,
profile/updatelanguage/<n>) change that state, and later GETs show the change.

Paths: doubled slashes count as one, case and query strings are ignored. Every string in an
answer has "{BASE}" replaced by http://127.0.0.1:<port>/. In the seed a feed item's "Payload" may
be an object (sent as the JSON string the app parses) or a media id (sent as that media item),
and ids inside "mediatiles" lists name media items too. Images come from stubs/images/<name>.png.
Errors answer 400/404 with a short plain-text message. Standard library only.
"""
import json
import re
import signal
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs

IMAGES = Path(__file__).resolve().parent / "images"
EXPIRES_FORMAT = "%Y-%m-%dT%H:%M:%S"  # ActivRGO parses Expires as yyyy-MM-dd'T'HH:mm:ss


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def money(value):
    return "$%.2f" % value


def load_state(path):
    """Reads the seed and replaces media ids in payloads by the media items they name."""
    state = json.loads(Path(path).read_text(encoding="utf-8"))
    media = {m["id"]: m for m in state.get("media", [])}

    def ref(value):
        if isinstance(value, int) and not isinstance(value, bool):
            if value not in media:
                raise ValueError("seed names unknown media id %d" % value)
            return media[value]
        return value

    for key in ("feed", "news", "medialibrary"):
        for item in state.get(key, []):
            payload = ref(item.get("Payload"))
            if payload is not None:  # an item without a Payload is sent without one
                item["Payload"] = payload
            if isinstance(payload, dict) and "mediatiles" in payload:
                payload["mediatiles"] = [ref(t) for t in payload["mediatiles"]]
    return state


def render(obj, base):
    """Deep copy with {BASE} filled in and object payloads turned into JSON strings."""
    if isinstance(obj, str):
        return obj.replace("{BASE}", base)
    if isinstance(obj, list):
        return [render(v, base) for v in obj]
    if isinstance(obj, dict):
        out = {}
        for key, value in obj.items():
            value = render(value, base)
            if key in ("Payload", "payload") and not isinstance(value, str):
                value = json.dumps(value)
            out[key] = value
        return out
    return obj


def quantity(body):
    try:
        return int(str(body.get("Quantity", "")).strip())
    except ValueError:
        raise ApiError(400, "Quantity must be a whole number")


def offer_view(offer):
    """The group offer with the fields ActivRGO and rgoadapter derive from CurrentCount."""
    base, count = offer["Price"], offer["CurrentCount"]
    tiers = sorted(offer.get("Prices", []), key=lambda p: p["KCount"])
    reached = [p for p in tiers if p["KCount"] <= count]
    ahead = [p for p in tiers if p["KCount"] > count]
    current = reached[-1]["Price"] if reached else base
    nxt = ahead[0]["Price"] if ahead else current
    off = lambda price: round(100 * (base - price) / base) if base else 0
    view = dict(offer)
    view.update(Prices=[dict(p, PriceFormatted=money(p["Price"])) for p in tiers],
                PriceFormatted=money(base), CurrentPrice=current, CurrentPriceFormatted=money(current),
                PercentOff=off(current), NextCount=ahead[0]["KCount"] if ahead else count,
                NextCountDiff=ahead[0]["KCount"] - count if ahead else 0, NextDropPrice=nxt,
                NextDropPriceFormatted=money(nxt), NextPercentOff=off(nxt))
    return view


class Api:
    def __init__(self, state):
        self.s = state
        self.lock = threading.Lock()
        self.next_ticket = max([int(t["Id"]) for t in state.get("tickets", [])] + [7000]) + 1
        self.routes = [
            ("GET", r"feed", lambda: {"FeedItems": self.s["feed"]}),
            ("GET", r"feed/5", lambda: {"FeedItems": self.s["news"]}),
            ("GET", r"feed/14", lambda: {"FeedItems": self.s["medialibrary"]}),
            ("GET", r"media/(-?\d+)", self.media),
            ("GET", r"events?", lambda: [self.event_view(e) for e in self.s["events"]]),
            ("GET", r"customerticket", self.customer_tickets),
            ("GET", r"profile", lambda: [self.s["profile"]]),
            ("GET", r"profile/updatelanguage/(\d+)", self.update_language),
            ("GET", r"dashboard/([^/]+)", self.dashboard),
            ("GET", r"actionreport", lambda: self.s["actionreports"]),
            ("GET", r"actionreport/(\d+)", self.report),
            ("GET", r"countrytypes", lambda: self.s["countries"]),
            ("GET", r"product/pdf/(\d+)/(\d+)", self.product_pdf),
            ("GET", r"rgo/groupoffer/(-?\d+)", lambda oid: offer_view(self.offer(oid))),
            ("POST", r"ticket/buy", self.buy),
            ("POST", r"customerticket/share", self.share),
            ("POST", r"rgo/purchase", self.rgo_purchase),
        ]

    def handle(self, method, path, body, base):
        for route_method, pattern, func in self.routes:
            match = re.fullmatch(pattern, path)
            if match and route_method == method:
                args = match.groups() + ((body,) if method == "POST" else ())
                with self.lock:
                    return render(func(*args), base)
        raise ApiError(404, "Not found: %s /%s" % (method, path))

    def media(self, mid):
        def candidates():
            yield from self.s.get("media", [])
            for key in ("feed", "news", "medialibrary"):
                for item in self.s.get(key, []):
                    payload = item.get("Payload")
                    if isinstance(payload, dict):
                        if item.get("TypeId") == 5:
                            yield payload
                        yield from payload.get("mediatiles", [])
        for item in candidates():
            if str(item.get("id")) == mid:
                return item
        raise ApiError(404, "Unknown media id: %s" % mid)

    def event_view(self, event):
        mine = [t for t in self.s["tickets"] if t["EventId"] == event["Id"]]
        view = dict(event, AllMyTickets=mine)
        view["TicketTypes"] = dict(event.get("TicketTypes", {}), MyTicketsCount=len(mine))
        return view

    def customer_tickets(self):
        views = [self.event_view(e) for e in self.s["events"]]
        return [v for v in views if v["AllMyTickets"]]

    def update_language(self, number):
        self.s["profile"]["LanguageType"] = int(number)
        return {"Msg": "Language updated", "LanguageType": int(number)}

    def dashboard(self, customer_id):
        if customer_id not in self.s["dashboards"]:
            raise ApiError(404, "Unknown customer: %s" % customer_id)
        return self.s["dashboards"][customer_id]

    def report(self, rid):
        if rid not in self.s["reports"]:
            raise ApiError(404, "Unknown action report: %s" % rid)
        return self.s["reports"][rid]

    def product_pdf(self, country, language):
        for entry in self.s["productpdf"]:
            if (str(entry["countryid"]), str(entry["languageid"])) == (country, language):
                return entry
        raise ApiError(404, "No product PDF for country %s and language %s" % (country, language))

    def offer(self, oid):
        for offer in self.s["groupoffers"]:
            if str(offer["Id"]) == str(oid).strip():
                return offer
        raise ApiError(404, "Unknown group offer: %s" % oid)

    def buy(self, body):
        code = str(body.get("ItemCode") or "")
        qty = quantity(body)
        for event in self.s["events"]:
            ttype = next((t for t in event.get("Tickets", []) if t["ItemCode"] == code), None)
            if ttype:
                break
        else:
            raise ApiError(400, "Unknown ItemCode: %s" % code)
        new = []
        for _ in range(qty):
            new.append({"Id": self.next_ticket, "EventId": event["Id"], "ItemCode": code,
                        "Name": ttype.get("Name", "")})
            self.next_ticket += 1
        self.s["tickets"].extend(new)
        return {"Msg": "%d ticket(s) for %s purchased" % (qty, event["Name"]), "Tickets": new}

    def share(self, body):
        key = str(body.get("CustomerKey") or "").strip()
        if not key:
            raise ApiError(400, "Please enter the customer key to share the ticket with")
        tid = str(body.get("CustomerTicketId") or "").strip()
        ticket = next((t for t in self.s["tickets"] if str(t["Id"]) == tid), None)
        if ticket is None:
            raise ApiError(404, "Unknown ticket: %s" % tid)
        self.s["tickets"].remove(ticket)
        return {"Msg": "Ticket %s shared with %s" % (tid, key)}

    def rgo_purchase(self, body):
        offer = self.offer(body.get("GroupOfferID", ""))
        qty = quantity(body)
        if datetime.strptime(offer["Expires"], EXPIRES_FORMAT) < datetime.now():
            raise ApiError(400, "This group offer has expired")
        offer["CurrentCount"] += qty
        view = offer_view(offer)
        msg = "Thank you! %d order(s) placed for %s. %d participants, price now %s." % (
            qty, offer["Name"], view["CurrentCount"], view["CurrentPriceFormatted"])
        if view["NextCountDiff"]:
            msg += " %d more orders to the next price drop." % view["NextCountDiff"]
        return {"Msg": msg, "GroupOffer": view}


class Handler(BaseHTTPRequestHandler):
    server_version = "OmnilifeStub/1.0"

    def log_message(self, *args):  # keep stderr quiet; callers may not drain it
        pass

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def serve(self, method):
        # Not urlsplit: "//event" would be read as a host name.
        path = re.sub(r"/+", "/", self.path.split("?", 1)[0].split("#", 1)[0]).strip("/").lower()
        try:
            body = self.read_body() if method == "POST" else None
            image = re.fullmatch(r"images/([a-z0-9_-]+)\.png", path)
            if image and method == "GET":
                file = IMAGES / (image.group(1) + ".png")
                if not file.is_file():
                    raise ApiError(404, "Unknown image: %s.png" % image.group(1))
                return self.send(200, file.read_bytes(), "image/png")
            data = self.server.api.handle(method, path, body, self.server.base)
            self.send(200, json.dumps(data).encode("utf-8"), "application/json; charset=utf-8")
        except ApiError as err:
            self.send(err.status, (str(err) + "\n").encode("utf-8"), "text/plain; charset=utf-8")
        except Exception as err:  # a bug here should not look like a dropped connection
            self.send(500, ("Server error: %r\n" % err).encode("utf-8"), "text/plain; charset=utf-8")

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        if not raw.strip():
            return {}
        if "x-www-form-urlencoded" in self.headers.get("Content-Type", ""):
            return {k: v[-1] for k, v in parse_qs(raw).items()}
        try:
            data = json.loads(raw)
        except ValueError:
            raise ApiError(400, "Body is not valid JSON")
        if not isinstance(data, dict):
            raise ApiError(400, "Body must be a JSON object")
        return data

    def send(self, status, data, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main(argv):
    if len(argv) != 3 or not argv[1].isdigit():
        sys.stderr.write("usage: python3 api_server.py PORT DATAFILE\n")
        return 2
    try:
        state = load_state(argv[2])
    except (OSError, ValueError, KeyError) as err:
        sys.stderr.write("cannot read %s: %s\n" % (argv[2], err))
        return 1
    server = ThreadingHTTPServer(("127.0.0.1", int(argv[1])), Handler)
    server.api = Api(state)
    server.base = "http://127.0.0.1:%d/" % server.server_port
    stop = lambda *_: threading.Thread(target=server.shutdown, daemon=True).start()
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print("READY %d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    finally:
        server.server_close()
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
