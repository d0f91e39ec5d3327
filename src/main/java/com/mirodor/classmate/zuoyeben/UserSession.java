/*
 * Holds one shared object for the whole process with the login state, the reference lists and the
 * values the marking screens pass along. Screens reach it through getInstance. resetData clears
 * the login and profile part. loadProfile refills five of the profile lists from the local
 * DataRepository for the current userId, so setUserId has to run before loadProfile. The profile
 * lists are final and returned by reference, so a caller that changes a returned list changes the
 * session's own data. Neither method touches the marking fields (assignment, students, questions,
 * cached answers, selected ids, indexes and modes), so they keep their values across a reset.
 */
package com.mirodor.classmate.zuoyeben;

import com.mirodor.classmate.zuoyeben.database.DataRepository;
import com.mirodor.classmate.zuoyeben.model.Chapter;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.model.Question;
import com.mirodor.classmate.zuoyeben.model.QuestionInfo;
import com.mirodor.classmate.zuoyeben.model.SectionInfo;
import com.mirodor.classmate.zuoyeben.model.StudentInfo;
import com.mirodor.classmate.zuoyeben.model.SubjectInfo;
import com.mirodor.classmate.zuoyeben.model.Teacher;
import com.mirodor.classmate.zuoyeben.model.TextbookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide session: who is logged in, online or offline, the student's reference data, and
 * what the marking list hands on to the marking screen. Where the code sets a value under one name
 * and reads it under another, both names reach the same field.
 */
public final class UserSession {
    /**
     * Created once when the class is loaded, so every getInstance call returns this same object.
     */
    private static final UserSession INSTANCE = new UserSession();

    private String userId;
    private String userName;
    private String tokenId;
    private boolean loggedIn;
    private boolean offline;
    private boolean accountEditable = true;
    /**
     * resetData puts this back to "0" as well.
     */
    private String studyModeId = "0"; // 学习类型: "0" all until the user picks one
    private ClassInfo selectedClass;

    /**
     * These lists are never replaced, only cleared and refilled in place, so a list reference a
     * caller got earlier still reflects the session after a reset or reload.
     */
    private final List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
    private final List<TextbookInfo> textbooks = new ArrayList<TextbookInfo>();
    private final List<Chapter> chapters = new ArrayList<Chapter>();
    private final List<SectionInfo> sections = new ArrayList<SectionInfo>();
    private final List<ClassInfo> classes = new ArrayList<ClassInfo>();
    private final List<Teacher> teachers = new ArrayList<Teacher>();

    /**
     * The hand-off fields are null, or 0 for the ints, until something sets them, and neither
     * resetData nor loadProfile clears them, so a later screen can read values left from an
     * earlier hand-off.
     */
    private HomeworkDetail assignment;
    private List<StudentInfo> students;
    private List<Question> questions;
    private List<QuestionInfo> cachedAnswers;
    private String selectedStuId;
    private String selectedQuesId;
    private int selectedStuIndex;
    private int selectedQuesIndex;
    private int listMode;
    private String watchMode;

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private UserSession() {
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    /**
     * Returns identity, flags and the study mode to their starting values and empties all six
     * lists. accountEditable and the marking fields are left as they are.
     */
    public void resetData() {
        userId = null;
        userName = null;
        tokenId = null;
        loggedIn = false;
        offline = false;
        studyModeId = "0";
        selectedClass = null;
        subjects.clear();
        textbooks.clear();
        chapters.clear();
        sections.clear();
        classes.clear();
        teachers.clear();
    }

    /** Fills the profile's lists with what the last online login stored for the session's user. */
    public void loadProfile(DataRepository store) {
        // Each list is cleared before addAll, so calling this twice does not duplicate entries.
        // teachers and selectedClass are not touched here.
        subjects.clear();
        textbooks.clear();
        chapters.clear();
        sections.clear();
        classes.clear();
        // The lists are refilled one after another, so if one query throws, the lists before it
        // are already refilled and the ones after it stay empty.
        subjects.addAll(store.listSubjects(userId));
        textbooks.addAll(store.listTextbooks(userId));
        chapters.addAll(store.listChapters(userId));
        sections.addAll(store.listSections(userId));
        classes.addAll(store.listClassInfos(userId));
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getTokenId() { return tokenId; }
    public String getToken() { return tokenId; }
    public void setTokenId(String tokenId) { this.tokenId = tokenId; }

    public boolean isLoggedIn() { return loggedIn; }
    /**
     * The negation of the same flag, so isLoggedIn and isLoggedOut always disagree.
     */
    public boolean isLoggedOut() { return !loggedIn; }
    public void setLoggedIn(boolean loggedIn) { this.loggedIn = loggedIn; }

    public boolean isOffline() { return offline; }
    public boolean isOfflineMode() { return offline; }
    /**
     * Reports the offline flag itself, not whether any data is actually stored on the device.
     */
    public boolean hasLocalData() { return offline; }
    public void setOffline(boolean offline) { this.offline = offline; }
    /** Called with the negation of the {@code is_online} preference, so the value is the offline flag. */
    public void setOnline(boolean offline) { this.offline = offline; }

    public boolean isAccountEditable() { return accountEditable; }

    public String getStudyModeId() { return studyModeId; }
    public void setStudyModeId(String studyModeId) { this.studyModeId = studyModeId; }

    public ClassInfo getSelectedClass() { return selectedClass; }
    public void setSelectedClass(ClassInfo classInfo) { this.selectedClass = classInfo; }
    public ClassInfo getCurrentClass() { return selectedClass; }
    public void setCurrentClass(ClassInfo classInfo) { this.selectedClass = classInfo; }
    public ClassInfo getGrade() { return selectedClass; }

    public List<SubjectInfo> getSubjects() { return subjects; }
    public List<SubjectInfo> getSubjectList() { return subjects; }
    public List<TextbookInfo> getTextbooks() { return textbooks; }
    public List<TextbookInfo> getTextbookList() { return textbooks; }
    public List<Chapter> getChapters() { return chapters; }
    public List<Chapter> getChapterList() { return chapters; }
    public List<SectionInfo> getSections() { return sections; }
    public List<SectionInfo> getSectionList() { return sections; }
    public List<ClassInfo> getClasses() { return classes; }
    public List<ClassInfo> getClassList() { return classes; }
    /**
     * getTerms hands out the class list, not a separate list.
     */
    public List<ClassInfo> getTerms() { return classes; }
    public List<Teacher> getTeachers() { return teachers; }

    /**
     * Null until setAssignment is called.
     */
    public HomeworkDetail getHomework() { return assignment; }
    public void setAssignment(HomeworkDetail assignment) { this.assignment = assignment; }
    public List<StudentInfo> getStudents() { return students; }
    public void setStudents(List<StudentInfo> students) { this.students = students; }
    public List<Question> getQuestions() { return questions; }
    public void setQuestions(List<Question> questions) { this.questions = questions; }
    /**
     * Returns the list object that setCachedAnswers stored, null until then.
     */
    public List<QuestionInfo> getSavedAnswerList() { return cachedAnswers; }
    public void setCachedAnswers(List<QuestionInfo> answers) { this.cachedAnswers = answers; }
    public String getSavedStudentId() { return selectedStuId; }
    public void setSelectedStuId(String id) { this.selectedStuId = id; }
    public String getSavedQuestionId() { return selectedQuesId; }
    public void setSelectedQuesId(String id) { this.selectedQuesId = id; }
    /**
     * The saved indexes and the list mode are ints that default to 0, so a reader cannot tell
     * "never set" from the first entry.
     */
    public int getSavedStudentIndex() { return selectedStuIndex; }
    public void setSelectedStuIndex(int index) { this.selectedStuIndex = index; }
    public int getSavedQuestionIndex() { return selectedQuesIndex; }
    public void setSelectedQuesIndex(int index) { this.selectedQuesIndex = index; }
    public int getSavedViewMode() { return listMode; }
    public void setListMode(int mode) { this.listMode = mode; }
    /**
     * Null until setWatchMode is called.
     */
    public String getCorrectMode() { return watchMode; }
    public void setWatchMode(String mode) { this.watchMode = mode; }
}
