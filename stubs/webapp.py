#!/usr/bin/env python3
"""Replacement for the EasyPOS back-office web app, which can't be had here.

It answers the app's calls (exportData/*.php, syncData/*.php and productImage/) on 127.0.0.1 at
the port it is given. Products, inventory, prices, users, settings and company info come from the
seed files in the data folder (stubs/webapp/ unless another is given); invoices, order lines and
stock moves that the app uploads are kept while it runs and served back to the sales report.

    python3 stubs/webapp.py PORT [DATA_FOLDER]
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

TABLES = {
    "exportData/getProduct.php": "products",
    "exportData/getInventory.php": "inventory",
    "exportData/getSetting.php": "settings",
    "exportData/getPrice.php": "prices",
    "exportData/getDeviceUser.php": "users",
    "exportData/getCompanyInfo.php": "company",
}
# Uploaded order line keys and the names the sales report reads them under
LINE_KEYS = [("SalesID", "order_id"), ("LineID", "line_id"), ("ProductID", "product_id"),
             ("ProductName", "product_name"), ("Qty", "product_qty"), ("UOM", "product_uom"),
             ("Location", "product_location"), ("Price", "product_price"), ("Discount", "product_discount"),
             ("Tax", "product_tax"), ("TaxCode", "product_tax_code"), ("Category", "product_category"),
             ("SubCategory", "product_sub_category"), ("PromoCode", "promo_code"), ("PromoType", "promo_type"),
             ("LineAmt", "line_amount"), ("Commission", "line_commission"), ("Status", "status"),
             ("TransDate", "trans_date"), ("TransTime", "trans_time"), ("DeviceID", "DeviceID"),
             ("DeviceUser", "DeviceUser")]


class WebApp:
    def __init__(self, folder, url):
        self.folder = folder
        self.lock = threading.Lock()
        self.tables = {}
        for table in TABLES.values():
            path = os.path.join(folder, table + ".json")
            self.tables[table] = json.load(open(path)) if os.path.exists(path) else []
        for setting in self.tables["settings"]:
            setting["setting_web_app"] = setting["setting_web_app"] or url
        self.invoices = {}     # InvoiceID -> (row, taken by the report)
        self.lines = {}        # (SalesID, LineID) -> (row, taken by the report)
        self.stock_moves = []

    def handle(self, path, form):
        with self.lock:
            if path in TABLES:
                return self.tables[TABLES[path]]
            if path == "syncData/syncInvJournal.php":
                rows = json.loads(form["invJournalJSON"])
                for row in rows:
                    self.invoices[row["InvoiceID"]] = [row, False]
                return [{"InvoiceID": row["InvoiceID"], "Sync": "1"} for row in rows]
            if path == "syncData/syncOrder.php":
                rows = json.loads(form["OrderJSON"])
                for row in rows:
                    self.lines[(row["SalesID"], row["LineID"])] = [row, False]
                return [{"SalesID": sales_id, "Sync": "1"} for sales_id in unique(row["SalesID"] for row in rows)]
            if path == "syncData/syncInventTrans.php":
                rows = json.loads(form["inventTransJSON"])
                self.stock_moves.extend(rows)
                return [{"TransID": trans_id, "Sync": "1"} for trans_id in unique(row["trans_id"] for row in rows)]
            if path == "exportData/getInvData.php":
                return self.report(self.invoices, invoice_for_report)
            if path == "exportData/getSalesData.php":
                return self.report(self.lines, line_for_report)
            if path == "exportData/geInvSyncStatus.php":
                return self.mark_taken(self.invoices, form, "invoiceID", lambda key: key)
            if path == "exportData/getOrderSyncStatus.php":
                return self.mark_taken(self.lines, form, "order_id", lambda key: key[0])
            if path == "exportData/getUpdateInventory.php":
                return self.update_inventory(json.loads(form["updateInventJSON"]))
        return None

    @staticmethod
    def report(rows, shape):
        if not rows:
            return "[]"
        new = [shape(row) for row, taken in rows.values() if not taken]
        return new if new else "\n\n[]"

    @staticmethod
    def mark_taken(rows, form, id_key, id_of):
        ids = [status[id_key] for status in json.loads(form["syncStatusJSON"])]
        for key, entry in rows.items():
            if id_of(key) in ids:
                entry[1] = True
        return [{id_key: taken_id, "Sync": "2"} for taken_id in ids]

    def update_inventory(self, changes):
        answer = []
        for change in changes:
            for row in self.tables["inventory"]:
                if (row["invent_product_id"], row["invent_product_uom"], row["invent_product_location"]) == \
                        (change.get("ProductID"), change.get("Unit"), change.get("Location")):
                    answer.append(dict(row))
                    qty = float(change.get("QTY") or 0)
                    # SoldStatus 0: sold, 1: a deleted line back to stock
                    sold = qty if str(change.get("SoldStatus")) == "0" else -qty
                    row["invent_product_qty"] = "%.2f" % (float(row["invent_product_qty"]) - sold)
        return answer


def unique(values):
    return list(dict.fromkeys(values))


def invoice_for_report(row):
    report = {key: value for key, value in row.items() if key != "UserID"}
    report["DeviceUser"] = row.get("UserID")
    return report


def line_for_report(row):
    report = {name: row.get(key) for key, name in LINE_KEYS}
    report["Sync"] = "1"
    return report


def serve(port, folder):
    app = WebApp(folder, "http://127.0.0.1:%d/" % port)

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            name = self.path.lstrip("/")
            image = os.path.join(folder, name)
            if name.startswith("productImage/") and ".." not in name and os.path.isfile(image):
                body = open(image, "rb").read()
                self.reply(200, body, "image/png")
            else:
                self.reply(404, b"Not found", "text/plain")

        def do_POST(self):
            length = int(self.headers.get("Content-Length") or 0)
            form = {key: values[0] for key, values in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
            answer = app.handle(self.path.lstrip("/").split("?")[0], form)
            if answer is None:
                self.reply(404, b"Not found", "text/plain")
            else:
                body = answer if isinstance(answer, str) else json.dumps(answer)
                self.reply(200, body.encode("utf-8"), "application/json")

        def reply(self, status, body, kind):
            self.send_response(status)
            self.send_header("Content-Type", kind)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, format, *args):
            sys.stderr.write("webapp: %s\n" % (format % args))

    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("webapp listening on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    serve(int(sys.argv[1]), sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "webapp"))
