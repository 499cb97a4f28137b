#!/usr/bin/env python3
"""Stand-in for the school's PHP server, which this project can't have.

Serves the two calls of SurveyViewActivity on 127.0.0.1 from a plain JSON data file:
  POST surveyQuestions.php   {survey_title_id, school_id} -> the survey's questions
  POST saveSurveyAnswer.php  the submitted answers -> stored as one JSON line in the store file
Usage: python3 stubs/survey_server.py [--port 8080] [--data stubs/surveys.json] [--store stubs/submissions.jsonl]
Port 0 takes a free port. The server prints the port that it listens on.
"""
import argparse
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
ANSWER_KEYS = ("single_answer", "multi_answer", "number_answer", "inputbox_answer", "date_answer", "file")


def failed(message):
    return {"status": "failed", "message": message}


def survey_questions(surveys, request):
    survey_id = str(request.get("survey_title_id"))
    if survey_id not in surveys:
        return failed("Survey not found")
    return {"status": "success", "question_list": [
        {"id": q["id"], "survey_title_id": survey_id, "question_title": q["question_title"],
         "field_type": q["field_type"], "options": [{"selection_option": o} for o in q.get("options", [])]}
        for q in surveys[survey_id]["questions"]]}


def save_answers(surveys, store, request):
    if not request.get("school_id") or not request.get("student_id"):
        return failed("school_id and student_id are required")
    survey_id = str(request.get("survey_title_id"))
    if survey_id not in surveys:
        return failed("Survey not found")
    question_ids = {str(q["id"]) for q in surveys[survey_id]["questions"]}
    for key in ANSWER_KEYS:
        unknown = set(request.get(key) or {}) - question_ids
        if unknown:
            return failed("Questions not in this survey: " + ", ".join(sorted(unknown)))
    with open(store, "a", encoding="utf-8") as f:
        f.write(json.dumps(request) + "\n")
    return {"status": "success", "message": "Survey submitted successfully"}


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the school's survey server")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(HERE, "surveys.json"))
    parser.add_argument("--store", default=os.path.join(HERE, "submissions.jsonl"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        surveys = json.load(f)
    routes = {"/surveyQuestions.php": lambda request: survey_questions(surveys, request),
              "/saveSurveyAnswer.php": lambda request: save_answers(surveys, args.store, request)}

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            route = routes.get(self.path)
            if route is None:
                self.send_error(404)
                return
            body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
            try:
                reply = route(json.loads(body or b"{}"))
            except ValueError:
                reply = failed("The request is not JSON")
            data = json.dumps(reply).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Serving on port", server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
