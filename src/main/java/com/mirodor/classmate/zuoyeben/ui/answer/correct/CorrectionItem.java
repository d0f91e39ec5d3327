/*
 * Holds one graded answer as plain strings: the question's title, content, reference answer and
 * analysis, the student's answer with its correctness flag and remark, and the ids that place it
 * in an assignment, subject, chapter, section, class and user. Each setter stores its argument as
 * given, with no check, so null or empty values are kept. Content is the only field with a getter.
 */
package com.mirodor.classmate.zuoyeben.ui.answer.correct;

/** 批改的选项类型*/
public final class CorrectionItem {

    private String title;
    private String content;
    private String answer;
    /**
     * Score is the only field with a starting value: the string "0" rather than null. No setter in
     * the class changes it.
     */
    private String score = "0";
    private String analysis;
    private String remark;
    private String studentAnswer;
    private String correctFlag;
    private String type;
    private String subject;
    private String assignmentId;
    private String assignmentName;
    private String userId;
    private String schemaId;
    private String subjectId;
    private String chapterId;
    private String sectionId;
    private String classId;

    public final String getContent() {
        return content;
    }

    public final void setTitle(String s) {
        title = s;
    }

    public final void setContent(String s) {
        content = s;
    }

    public final void setAnswer(String s) {
        answer = s;
    }

    public final void setAnalysis(String s) {
        analysis = s;
    }

    public final void setRemark(String s) {
        remark = s;
    }

    public final void setStudentAnswer(String s) {
        studentAnswer = s;
    }

    public final void setCorrectFlag(String s) {
        correctFlag = s;
    }

    public final void setType(String s) {
        type = s;
    }

    public final void setSubject(String s) {
        subject = s;
    }

    public final void setAssignmentId(String s) {
        assignmentId = s;
    }

    public final void setAssignmentName(String s) {
        assignmentName = s;
    }

    public final void setUserId(String s) {
        userId = s;
    }

    public final void setSchemaId(String s) {
        schemaId = s;
    }

    public final void setSubjectId(String s) {
        subjectId = s;
    }

    public final void setChapterId(String s) {
        chapterId = s;
    }

    public final void setSectionId(String s) {
        sectionId = s;
    }

    public final void setClassId(String s) {
        classId = s;
    }
}
