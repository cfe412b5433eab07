package com.student.chatmodule.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat server stand-in's homework API, on chat-data.json's "clouds", "homeworks", "questions" and
 * "answers" (by "homeworkId/questionId": the answer and, for a drawing, its file in Base64). Homework
 * status: 0 unfinished, 1-2 handed in, 3 corrected.
 */
final class HomeworkRoutes {

    @SuppressWarnings("unchecked")
    static void add(ChatServer server) {
        final Map<String, Object> data = server.data;
        final Map<String, Object> answers = (Map<String, Object>) data.get("answers");
        server.routes.put("hw_cloud", (id, body) -> find(data, "clouds", "cloudId", id));
        // Each load counts as a click; the answer count is that of the saved answers.
        server.routes.put("hw_homework", (id, body) -> {
            Map<String, Object> homework = find(data, "homeworks", "cloudId", id);
            if (homework == null) {
                return null;
            }
            homework.put("clickCount", ((Number) homework.get("clickCount")).longValue() + 1);
            Map<String, Object> reply = new LinkedHashMap<>(homework);
            List<Map<String, Object>> questions = questions(data, (String) homework.get("questionsId"), 0, homework.get("homeworkId"));
            int answered = 0;
            for (Map<String, Object> question : questions) {
                answered += question.containsKey("answer") ? 1 : 0;
            }
            reply.put("questionList", questions);
            reply.put("answerCount", answered);
            return reply;
        });
        // This request names no homework, so its questions come without saved answers.
        server.routes.put("hw_questions", (id, body) -> questions(data, id, ((Number) body.get("subjectId")).intValue(), null));
        server.routes.put("hw_save", (id, body) -> {
            Map<String, Object> homework = find(data, "homeworks", "homeworkId", id);
            if (homework == null || ((Number) homework.get("status")).intValue() != 0) {
                return homework == null ? 404 : 409;
            }
            for (Object item : (List<Object>) body.get("answers")) {
                Map<String, Object> answer = new LinkedHashMap<>((Map<String, Object>) item);
                answers.put(id + "/" + answer.remove("id"), answer);
            }
            return 200;
        });
        server.routes.put("hw_commit", (id, body) -> {
            Map<String, Object> homework = find(data, "homeworks", "homeworkId", id);
            if (homework == null || ((Number) homework.get("status")).intValue() != 0) {
                return homework == null ? 404 : 409;
            }
            homework.put("status", 1L);
            return 200;
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> find(Map<String, Object> data, String list, String key, String id) {
        for (Map<String, Object> item : (List<Map<String, Object>>) data.get(list)) {
            if (String.valueOf(item.get(key)).equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The questions of the comma-separated ids with the homework's saved answers; only the subject's unless it is 0. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> questions(Map<String, Object> data, String ids, int subjectId, Object homeworkId) {
        List<Map<String, Object>> questions = new ArrayList<>();
        for (String id : ids.split(",")) {
            Map<String, Object> question = find(data, "questions", "id", id.trim());
            if (question != null && (subjectId == 0 || ((Number) question.get("subjectId")).intValue() == subjectId)) {
                Map<String, Object> copy = new LinkedHashMap<>(question);
                Map<String, Object> answer = (Map<String, Object>) ((Map<String, Object>) data.get("answers")).get(homeworkId + "/" + id.trim());
                if (answer != null) {
                    copy.put("answer", answer.get("answer"));
                }
                questions.add(copy);
            }
        }
        return questions;
    }
}
