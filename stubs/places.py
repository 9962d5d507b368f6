#!/usr/bin/env python3
"""Stand-in for the two calls of Google's Places web service that Place makes (nearby search and
details), which can't be reached here. It answers from places.json beside it.
Start: python3 stubs/places.py PORT"""
import json, math, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

PAGE_SIZE = 2
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "places.json")) as f:
    PLACES = json.load(f)["places"]


def metres(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2)
    return 2 * 6371000 * math.asin(math.sqrt(a))


def nearbysearch(query):
    lat, lng = (float(v) for v in query["location"].split(","))
    radius = float(query["radius"])
    types = set(query.get("types", "").split("|"))
    found = [p for p in PLACES
             if types & set(p["types"])
             and metres(lat, lng, p["geometry"]["location"]["lat"],
                        p["geometry"]["location"]["lng"]) <= radius]
    start = int(query.get("next_page_token", "0"))
    answer = {"results": found[start:start + PAGE_SIZE]}
    if start + PAGE_SIZE < len(found):
        answer["next_page_token"] = str(start + PAGE_SIZE)
    return answer


def details(query):
    for place in PLACES:
        if place["place_id"] == query.get("placeid"):
            return {"result": place}
    return {"status": "NOT_FOUND"}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        calls = {"/maps/api/place/nearbysearch/json": nearbysearch,
                 "/maps/api/place/details/json": details}
        if url.path not in calls:
            self.send_error(404)
            return
        try:
            answer = calls[url.path](query) if query.get("key") else {"status": "REQUEST_DENIED"}
        except (KeyError, ValueError):
            answer = {"status": "INVALID_REQUEST"}
        body = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()
