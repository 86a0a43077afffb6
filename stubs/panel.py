#!/usr/bin/env python3
"""Stand-in for the Mas panel, the server the app links to (the real one can't be had here).

It serves the phone's calls for real, on 127.0.0.1 only:
  /api/device/sessions  the sessions from the data file
  /api/device/inbox     keeps the posted file in the uploads folder, answers its ref
  /api/device/share     checks and records a share (409 busy, 404 unknown session, 400 unknown ref)
  /api/device/link      records the phone's settings, answers the pending requests
  /api/device/respond   records an answer; the request is no longer pending
Every call it takes is printed as one JSON line.

Usage: python3 stubs/panel.py DATA.json [PORT] [UPLOADS_DIR]   (PORT 0 picks a free one)
"""
import json, os, sys, tempfile, urllib.parse, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

data = json.load(open(sys.argv[1], encoding="utf-8"))
sessions = {s["name"]: s for s in data.get("sessions", [])}
pending = {r["id"]: r for r in data.get("requests", [])}
uploads = sys.argv[3] if len(sys.argv) > 3 else tempfile.mkdtemp(prefix="panel-uploads-")
os.makedirs(uploads, exist_ok=True)
files = {}


def record(call, **fields):
    print(json.dumps(dict(call=call, **fields), ensure_ascii=False), flush=True)


class Panel(BaseHTTPRequestHandler):
    def answer(self, status, body):
        raw = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        path = self.path
        if path == "/api/device/inbox":
            ref = uuid.uuid4().hex
            name = urllib.parse.unquote_plus(self.headers.get("X-File-Name", ref))
            with open(os.path.join(uploads, ref), "wb") as out:
                out.write(raw)
            files[ref] = name
            record("inbox", file=ref, name=name, type=self.headers.get("Content-Type"), size=len(raw))
            return self.answer(200, {"file": ref})
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            return self.answer(400, {"error": "bad json"})
        if path == "/api/device/sessions":
            return self.answer(200, {"sessions": list(sessions.values())})
        if path == "/api/device/share":
            to = body.get("to", "")
            unknown = [f for f in body.get("files", []) if f not in files]
            if unknown:
                return self.answer(400, {"error": "unknown file: " + ", ".join(unknown)})
            if to and to not in sessions:
                return self.answer(404, {"error": "no session named " + to})
            if to and sessions[to].get("busy") and not body.get("force"):
                return self.answer(409, {"busy": True, "error": to + " is busy"})
            record("share", **body, names=[files[f] for f in body.get("files", [])])
            return self.answer(200, {"ok": True})
        if path == "/api/device/link":
            record("link", **body)
            return self.answer(200, {"requests": list(pending.values())})
        if path == "/api/device/respond":
            if pending.pop(body.get("id"), None) is None:
                return self.answer(404, {"error": "no pending request " + str(body.get("id"))})
            record("respond", **body)
            return self.answer(200, {"ok": True})
        self.answer(404, {"error": "no such call"})

    def log_message(self, *args):
        pass


server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 8765), Panel)
print("panel on http://127.0.0.1:%d uploads in %s" % (server.server_port, uploads), flush=True)
server.serve_forever()
