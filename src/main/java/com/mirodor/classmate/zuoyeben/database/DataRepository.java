/*
 * Gives the rest of the app one object through which it reads and writes its local SQLite data:
 * assignments, questions, classes, resources, login info and more. The constructor builds a single
 * AssignmentDatabaseHelper and hands it to every DAO, so all of them share one database helper.
 * Each public method is a one-line forward to exactly one DAO. Apart from that, a method only
 * turns int ids into decimal strings or, in one case, adds a fixed filter value. No method
 * combines several DAO calls or wraps them in a transaction, so a caller that clears related
 * tables must make each delete call itself.
 */
package com.mirodor.classmate.zuoyeben.database;

import android.content.ContentValues;
import android.content.Context;

import com.mirodor.classmate.zuoyeben.dao.AssignmentDao;
import com.mirodor.classmate.zuoyeben.dao.AssignmentDao2;
import com.mirodor.classmate.zuoyeben.dao.AssignmentInfoDao;
import com.mirodor.classmate.zuoyeben.dao.ChapterDao;
import com.mirodor.classmate.zuoyeben.dao.ClassTeacherDao;
import com.mirodor.classmate.zuoyeben.dao.LocalResourceTimeDao;
import com.mirodor.classmate.zuoyeben.dao.LoginInfoDao;
import com.mirodor.classmate.zuoyeben.dao.QuestionDAO;
import com.mirodor.classmate.zuoyeben.dao.QuestionDao;
import com.mirodor.classmate.zuoyeben.dao.QuestionDao2;
import com.mirodor.classmate.zuoyeben.dao.ResourceDAO;
import com.mirodor.classmate.zuoyeben.dao.ResourceFileDAO;
import com.mirodor.classmate.zuoyeben.dao.SchemaTextDAO;
import com.mirodor.classmate.zuoyeben.dao.SectionDAO;
import com.mirodor.classmate.zuoyeben.dao.StudentAssignmentDao;
import com.mirodor.classmate.zuoyeben.dao.StudentDAO;
import com.mirodor.classmate.zuoyeben.dao.SubjectDAO;
import com.mirodor.classmate.zuoyeben.dao.TextbookDAO;
import com.mirodor.classmate.zuoyeben.dao.UserClassDAO;
import com.mirodor.classmate.zuoyeben.dao.UserClassDAO2;
import com.mirodor.classmate.zuoyeben.dao.UserErrorDAO;
import com.mirodor.classmate.zuoyeben.model.Account;
import com.mirodor.classmate.zuoyeben.model.AssignmentInfo;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.model.ClassInfo;
import com.mirodor.classmate.zuoyeben.model.ClassSyncRecord;
import com.mirodor.classmate.zuoyeben.model.Chapter;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.model.Homework;
import com.mirodor.classmate.zuoyeben.model.HomeworkDetail;
import com.mirodor.classmate.zuoyeben.model.Item;
import com.mirodor.classmate.zuoyeben.model.Question;
import com.mirodor.classmate.zuoyeben.model.QuestionInfo;
import com.mirodor.classmate.zuoyeben.model.QuestionSummary;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;
import com.mirodor.classmate.zuoyeben.model.SectionInfo;
import com.mirodor.classmate.zuoyeben.model.StudentAssignment;
import com.mirodor.classmate.zuoyeben.model.StudentInfo;
import com.mirodor.classmate.zuoyeben.model.SubjectInfo;
import com.mirodor.classmate.zuoyeben.model.TextbookInfo;
import com.mirodor.classmate.zuoyeben.model.Teacher;

import java.util.HashMap;
import java.util.List;

public final class DataRepository {
    /**
     * Application-wide context taken from whatever Context the constructor receives; it is used to
     * build the database helper.
     */
    private Context appContext;
    /**
     * The one helper shared by every DAO field below; all DAOs are constructed from this instance.
     */
    private AssignmentDatabaseHelper dbHelper;

    /**
     * Serves the Homework methods (insertAssignment through queryAssignments), separately from
     * assignmentDetailDao, which serves HomeworkDetail.
     */
    private AssignmentDao assignmentDao;
    private LoginInfoDao loginInfoDao;
    /**
     * Despite its type name, this DAO backs the QuestionSummary methods, while questionDao and
     * questionInfoDao back Question and QuestionInfo.
     */
    private QuestionDAO questionSummaryDao;
    private SchemaTextDAO schemaTextDao;
    /**
     * Backs the ClassInfo methods; userClassDao below is a different DAO that returns Item lists
     * for listUserClasses.
     */
    private UserClassDAO2 classInfoDao;
    /**
     * Backs the HomeworkDetail methods; writes made through assignmentDao never reach this DAO
     * from here.
     */
    private AssignmentDao2 assignmentDetailDao;
    private QuestionDao questionDao;
    private StudentAssignmentDao studentAssignmentDao;
    private AssignmentInfoDao assignmentInfoDao;
    /**
     * Backs every QuestionInfo method, including deleteQuestionInfosOfAssignment, which sits among
     * the student wrappers.
     */
    private QuestionDao2 questionInfoDao;
    private UserClassDAO userClassDao;
    private ChapterDao chapterDao;
    private SectionDAO sectionDao;
    private UserErrorDAO userErrorDao;
    private ResourceDAO resourceDao;
    private ResourceFileDAO resourceFileDao;
    private LocalResourceTimeDao localResourceTimeDao;
    private ClassTeacherDao classTeacherDao;
    private SubjectDAO subjectDao;
    private TextbookDAO textbookDao;
    private StudentDAO studentDao;

    /**
     * Accepts any Context but keeps only its application context, so the repository holds no
     * reference to a shorter-lived component's context.
     */
    public DataRepository(Context context) {
        this.appContext = context.getApplicationContext();
        // The helper must exist before the DAO assignments below, because each DAO constructor
        // receives this field; building it later would pass null to them.
        this.dbHelper = new AssignmentDatabaseHelper(appContext);

        this.assignmentDao = new AssignmentDao(dbHelper);
        this.loginInfoDao = new LoginInfoDao(dbHelper);
        this.questionSummaryDao = new QuestionDAO(dbHelper);
        this.schemaTextDao = new SchemaTextDAO(dbHelper);
        this.classInfoDao = new UserClassDAO2(dbHelper);
        this.assignmentDetailDao = new AssignmentDao2(dbHelper);
        this.questionDao = new QuestionDao(dbHelper);
        this.studentAssignmentDao = new StudentAssignmentDao(dbHelper);
        this.assignmentInfoDao = new AssignmentInfoDao(dbHelper);
        this.questionInfoDao = new QuestionDao2(dbHelper);
        this.userClassDao = new UserClassDAO(dbHelper);
        this.chapterDao = new ChapterDao(dbHelper);
        this.sectionDao = new SectionDAO(dbHelper);
        this.userErrorDao = new UserErrorDAO(dbHelper);
        this.resourceDao = new ResourceDAO(dbHelper);
        this.resourceFileDao = new ResourceFileDAO(dbHelper);
        this.localResourceTimeDao = new LocalResourceTimeDao(dbHelper);
        this.classTeacherDao = new ClassTeacherDao(dbHelper);
        this.subjectDao = new SubjectDAO(dbHelper);
        this.textbookDao = new TextbookDAO(dbHelper);
        this.studentDao = new StudentDAO(dbHelper);
    }

    // wrapper for resourceDao
    public final List<ResourceInfo> listResources(int userId) {
        // The int id reaches the DAO as its decimal text, e.g. userId 7 becomes "7". All resource
        // and resource-file wrappers convert ints this way.
        return this.resourceDao.findByUser(String.valueOf(userId));
    }

    /**
     * Narrows listResources to one teacher. Both ids are converted and passed as teacher, then
     * user.
     */
    public final List<ResourceInfo> listResourcesByTeacher(int teacherId, int userId) {
        return this.resourceDao.findByTeacherAndUser(String.valueOf(teacherId), String.valueOf(userId));
    }

    public final List<ResourceInfo> listResourcesUpdatedAfter(int userId, long time) {
        // Here the time is converted to text as well, e.g. 1500 becomes "1500", whereas
        // deleteResourcesUpdatedBefore hands its long to the DAO unchanged.
        return this.resourceDao.findUpdatedAfter(String.valueOf(userId), String.valueOf(time));
    }

    /**
     * Takes an int user id even though saveClassTeachers takes model objects; the DAO's int result
     * is returned unchanged.
     */
    public final int deleteClassTeachers(int userId) {
        return this.classTeacherDao.deleteClassTeachersByUser(String.valueOf(userId));
    }

    /**
     * Removes by the pair of resource id and user id, both converted to text first.
     */
    public final int deleteResource(int resourceId, int userId) {
        return this.resourceDao.deleteByResourceAndUser(String.valueOf(resourceId), String.valueOf(userId));
    }

    /**
     * Returns nothing, so a caller cannot learn from this method how much was removed, unlike
     * deleteResource.
     */
    public final void deleteResourcesUpdatedBefore(int userId, long time) {
        this.resourceDao.deleteUpdatedBefore(String.valueOf(userId), time);
    }

    /**
     * The boolean comes straight from the DAO's insertAll; what true or false means is decided
     * there.
     */
    public final boolean saveResourceFiles(List<FileInfo> files) {
        return this.resourceFileDao.insertAll(files);
    }

    public final boolean saveResources(List<ResourceInfo> resources) {
        return this.resourceDao.insertAll(resources);
    }

    // wrapper for resourceFileDao
    public final List<FileInfo> listResourceFiles(int userId, int resourceId) {
        // Keys are passed as user, then resource, the same order deleteResourceFiles uses for its
        // matching delete.
        return this.resourceFileDao.findByUserAndResource(String.valueOf(userId), String.valueOf(resourceId));
    }

    public final List<FileInfo> listLoadedResourceFiles(int userId, int resourceId) {
        // Same lookup as listResourceFiles with one added filter: the third argument is always the
        // string "1".
        return this.resourceFileDao.findByUserResourceLoaded(String.valueOf(userId), String.valueOf(resourceId), "1");
    }

    /**
     * Looks up the stored record for a user and class pair, both converted to text;
     * insertLocalResourceTime writes the record object as given.
     */
    public final ClassSyncRecord findLocalResourceTime(int userId, int classId) {
        return this.localResourceTimeDao.findLocalResourceTime(String.valueOf(userId), String.valueOf(classId));
    }

    /**
     * Returns the DAO's long unchanged; the record is not inspected here.
     */
    public final long insertLocalResourceTime(ClassSyncRecord record) {
        return this.localResourceTimeDao.insertLocalResourceTime(record);
    }

    public final int deleteLocalResourceTime(int userId, int classId) {
        // Deletes the local resource time entry for the same two-id key used by findLocalResourceTime.
        return this.localResourceTimeDao.deleteByUserAndClass(String.valueOf(userId), String.valueOf(classId));
    }

    /**
     * Fetches a single file by user and file id rather than by resource id, which the list methods
     * use.
     */
    public final FileInfo findResourceFile(int userId, int fileId) {
        return this.resourceFileDao.findFile(String.valueOf(userId), String.valueOf(fileId));
    }

    /**
     * Insert returns a long and updateResourceFile returns an int, each passed back as the DAO
     * gives it.
     */
    public final long insertResourceFile(FileInfo file) {
        return this.resourceFileDao.insertFile(file);
    }

    public final int updateResourceFile(FileInfo file) {
        return this.resourceFileDao.updateFile(file);
    }

    /**
     * Clears the files of one resource for one user; the resource row itself is removed separately
     * by deleteResource.
     */
    public final int deleteResourceFiles(int userId, int resourceId) {
        return this.resourceFileDao.deleteByUserAndResource(String.valueOf(userId), String.valueOf(resourceId));
    }

    /**
     * Mirrors deleteResourcesUpdatedBefore: the user id becomes text while the long cutoff goes
     * through as a number.
     */
    public final void deleteResourceFilesUpdatedBefore(int userId, long time) {
        this.resourceFileDao.deleteUpdatedBefore(String.valueOf(userId), time);
    }

    // wrapper for questionSummaryDao
    public final int updateQuestionSummary(String questionId, String assignmentId, String userId, ContentValues values) {
        // The three string keys come first and the ContentValues last, in the same order the
        // caller gave them.
        return this.questionSummaryDao.updateAnswer(questionId, assignmentId, userId, values);
    }

    public final void saveQuestionSummaries(List<QuestionSummary> summaries) {
        // Returns nothing, unlike saveResources, so any failure to insert is not reported through
        // this method.
        this.questionSummaryDao.insertAll(summaries);
    }

    public final List<QuestionSummary> listQuestionSummaries(String assignmentId, String userId) {
        // Scoped by assignment and user; listQuestionSummariesToCorrect takes the same two keys
        // but asks the DAO for its need-correct query instead.
        return this.questionSummaryDao.findByAssignmentAndUser(assignmentId, userId);
    }

    public final List<QuestionSummary> listQuestionSummariesToCorrect(String assignmentId, String userId) {
        return this.questionSummaryDao.findNeedCorrect(assignmentId, userId);
    }

    public final int deleteQuestionSummaries(String assignmentId, String userId) {
        // The same two keys as the list methods, so a delete with matching arguments removes what
        // listQuestionSummaries would return.
        return this.questionSummaryDao.deleteByAssignmentAndUser(assignmentId, userId);
    }

    // wrapper for classInfoDao
    public final void saveClassInfos(List<ClassInfo> classes) {
        // ClassInfo wrappers take string ids directly, so no int conversion happens on this path.
        this.classInfoDao.insertAll(classes);
    }

    public final List<ClassInfo> listClassInfos(String userId) {
        return this.classInfoDao.queryByUserId(userId);
    }

    public final void deleteClassInfos(String userId) {
        this.classInfoDao.deleteByUserId(userId);
    }

    /**
     * Here the ContentValues come first and the keys after, the reverse of updateQuestionSummary;
     * callers must follow each method's own order.
     */
    public final void updateClassInfo(ContentValues values, String userId, String classId) {
        this.classInfoDao.updateByUserAndClassId(values, userId, classId);
    }

    // wrapper for assignmentDetailDao
    public final HomeworkDetail findAssignmentDetail(String assignmentId, String userId) {
        // Finds a detail by assignment and user only, while updateAssignmentDetail also needs a
        // class id to select its row.
        return this.assignmentDetailDao.findAssignment(assignmentId, userId);
    }

    public final List<HomeworkDetail> listAssignmentDetails(String userId, String classId) {
        // Parameter order is user, then class, and it is forwarded unchanged.
        return this.assignmentDetailDao.findAssignmentsByUserAndClass(userId, classId);
    }

    public final List<HomeworkDetail> listAssignmentDetailsByUser(String userId) {
        return this.assignmentDetailDao.findAssignmentsByUser(userId);
    }

    public final void deleteAssignmentDetailsBefore(String key, long time) {
        // Both the string key and the long cutoff go to the DAO untouched; how the key is matched
        // is up to the DAO.
        this.assignmentDetailDao.deleteAssignmentsBefore(key, time);
    }

    public final void updateAssignmentDetail(ContentValues values, String assignmentId, String userId, String classId) {
        this.assignmentDetailDao.updateAssignment(values, assignmentId, userId, classId);
    }

    public final long insertAssignmentDetail(HomeworkDetail detail) {
        // Returns the DAO's long result for the inserted HomeworkDetail.
        return this.assignmentDetailDao.insertAssignment(detail);
    }

    // wrapper for assignmentDao
    public final long insertAssignment(Homework homework) {
        // Writes only through assignmentDao; a matching HomeworkDetail needs its own
        // insertAssignmentDetail call.
        return this.assignmentDao.insertAssignment(homework);
    }

    public final int updateAssignment(ContentValues values, String assignmentId, String userId, String classId) {
        // Rows are chosen by three keys: assignment, user and class. The int result is returned as
        // is.
        return this.assignmentDao.updateAssignment(values, assignmentId, userId, classId);
    }

    public final int deleteAssignment(String assignmentId, String userId, String classId) {
        return this.assignmentDao.deleteAssignment(assignmentId, userId, classId);
    }

    public final List<Homework> listAssignments(String userId) {
        // Lists every Homework for one user with no class or status filter.
        return this.assignmentDao.queryByUser(userId);
    }

    public final Homework findAssignment(String assignmentId, String userId, String classId) {
        // All three keys are needed for a single lookup, unlike findAssignmentDetail, which uses
        // two.
        return this.assignmentDao.findAssignment(assignmentId, userId, classId);
    }

    public final void deleteExpiredAssignments(String key, long time) {
        this.assignmentDao.deleteExpiredAssignments(key, time);
    }

    /**
     * Takes status before subject, whereas queryAssignments below takes subject before statusType;
     * each passes its arguments on in its own order.
     */
    public final List<Homework> listAssignmentsByStatus(String userId, String classId, String statusId, String subjectId) {
        return this.assignmentDao.queryByStatus(userId, classId, statusId, subjectId);
    }

    public final List<Homework> queryAssignments(String userId, String classId, String subjectId, String statusType) {
        return this.assignmentDao.queryAssignments(userId, classId, subjectId, statusType);
    }

    // wrapper for questionDao
    public final Question findQuestion(String questionId, String assignmentId, String userId) {
        // A Question is identified by question, assignment and user ids together.
        return this.questionDao.findQuestion(questionId, assignmentId, userId);
    }

    public final List<Question> listQuestions(String assignmentId, String userId) {
        return this.questionDao.findQuestionsByAssignmentAndUser(assignmentId, userId);
    }

    public final void saveQuestions(List<Question> questions) {
        // Saves the whole list in one DAO call and returns nothing.
        this.questionDao.insertQuestions(questions);
    }

    public final int deleteQuestions(String assignmentId, String userId) {
        // Removes the questions of one assignment for one user, matching the keys of
        // listQuestions.
        return this.questionDao.deleteQuestionsByAssignmentAndUser(assignmentId, userId);
    }

    // wrapper for assignmentInfoDao
    public final long insertAssignmentInfo(AssignmentInfo info) {
        // Inserting returns a long, while updateAssignmentInfo takes ContentValues and two keys
        // and returns an int.
        return this.assignmentInfoDao.insertAssignmentInfo(info);
    }

    public final int updateAssignmentInfo(ContentValues values, String assignmentId, String userId) {
        return this.assignmentInfoDao.updateAssignmentInfo(values, assignmentId, userId);
    }

    public final AssignmentInfo findAssignmentInfo(String assignmentId, String userId) {
        return this.assignmentInfoDao.findAssignmentInfo(assignmentId, userId);
    }

    /**
     * Needs assignment, user and class, whereas deleteAssignmentInfosOfAssignment passes only the
     * assignment id, with no user or class filter.
     */
    public final int deleteAssignmentInfo(String assignmentId, String userId, String classId) {
        return this.assignmentInfoDao.deleteByAssignmentUserClass(assignmentId, userId, classId);
    }

    public final int deleteAssignmentInfosOfAssignment(String assignmentId) {
        return this.assignmentInfoDao.deleteByAssignmentId(assignmentId);
    }

    // wrapper for studentAssignmentDao
    public final int updateStudentAssignment(ContentValues values, String assignmentId, String userId, String classId, String stuId) {
        // The values come first, then four keys (assignment, user, class, student), forwarded in
        // that order.
        return this.studentAssignmentDao.updateStudentAssignment(values, assignmentId, userId, classId, stuId);
    }

    public final StudentAssignment findStudentAssignment(String assignmentId, String userId, String stuId) {
        // The lookup uses assignment, user and student ids but no class id, unlike
        // updateStudentAssignment.
        return this.studentAssignmentDao.findStudentAssignment(assignmentId, userId, stuId);
    }

    public final void saveStudentAssignments(List<StudentAssignment> assignments) {
        // StudentAssignment rows go through studentAssignmentDao, apart from the StudentInfo rows
        // written by saveStudents.
        this.studentAssignmentDao.insertStudentAssignments(assignments);
    }

    public final int deleteStudentAssignments(String assignmentId, String userId) {
        return this.studentAssignmentDao.deleteByAssignmentAndUser(assignmentId, userId);
    }

    // wrapper for classTeacherDao
    public final boolean saveClassTeachers(List<Teacher> teachers) {
        // Returns the DAO's boolean. The matching removal is deleteClassTeachers, which takes an
        // int user id.
        return this.classTeacherDao.insertClassTeachers(teachers);
    }

    // wrapper for chapterDao
    public final boolean saveChapters(List<Chapter> chapters) {
        // Chapter wrappers take a string user id; the save result is the DAO's boolean.
        return this.chapterDao.insertChapters(chapters);
    }

    public final int deleteChapters(String userId) {
        // Removes chapters by user id only, the same key listChapters reads by.
        return this.chapterDao.deleteChaptersByUser(userId);
    }

    public final List<Chapter> listChapters(String userId) {
        return this.chapterDao.listChaptersByUser(userId);
    }

    // wrapper for studentDao
    public final void saveStudents(List<StudentInfo> students) {
        // Returns nothing; students are removed later by user and assignment together.
        this.studentDao.insertAll(students);
    }

    public final int deleteQuestionInfosOfAssignment(String assignmentId) {
        // This goes to the question DAO used by the questionInfoDao wrappers, not the student DAO, and
        // deletes every question row for the assignment.
        return this.questionInfoDao.deleteByAssignmentId(assignmentId);
    }

    /**
     * Note the order: user first, then assignment, unlike most wrappers here, which put the
     * assignment id first.
     */
    public final void deleteStudents(String userId, String assignmentId) {
        this.studentDao.deleteByUserAndAsmId(userId, assignmentId);
    }

    // wrapper for subjectDao
    public final void saveSubjects(List<SubjectInfo> subjects) {
        // Subject wrappers follow the same save, list and delete-by-user pattern as the textbook
        // ones.
        this.subjectDao.insertAll(subjects);
    }

    public final List<SubjectInfo> listSubjects(String userId) {
        return this.subjectDao.queryByUserId(userId);
    }

    public final void deleteSubjects(String userId) {
        this.subjectDao.deleteByUserId(userId);
    }

    // wrapper for sectionDao
    public final boolean saveSections(List<SectionInfo> sections) {
        // The section save returns a boolean from the DAO, while the subject and textbook saves
        // return nothing.
        return this.sectionDao.insertAll(sections);
    }

    public final List<SectionInfo> listSections(String userId) {
        return this.sectionDao.findByUser(userId);
    }

    public final int deleteSections(String userId) {
        // The int result from the DAO's deleteByUser is passed back.
        return this.sectionDao.deleteByUser(userId);
    }

    // wrapper for loginInfoDao
    public final Account findLoginInfo(String account) {
        // Login info is keyed by the account string rather than a user id.
        return this.loginInfoDao.findLoginInfoByAccount(account);
    }

    public final long insertLoginInfo(ContentValues values) {
        // Inserting takes raw ContentValues, not an Account object, although findLoginInfo returns
        // an Account.
        return this.loginInfoDao.insertLoginInfo(values);
    }

    public final int updateLoginInfo(ContentValues values, String account) {
        // The rows to update are chosen by account alone, and the values are passed as given.
        return this.loginInfoDao.updateLoginInfo(values, account);
    }

    // wrapper for userErrorDao
    public final long insertUserError(AssignmentRecord record) {
        // Takes an AssignmentRecord and returns the DAO's long result.
        return this.userErrorDao.insert2(record);
    }

    public final AssignmentRecord findUserError(String assignmentId, String userId, String questionId) {
        // A single record is found by assignment, user and question ids together.
        return this.userErrorDao.queryByKey(assignmentId, userId, questionId);
    }

    public final List<AssignmentRecord> listUserErrors(String userId) {
        return this.userErrorDao.queryByUserId(userId);
    }

    public final int updateUserError(AssignmentRecord record) {
        // No key arguments are passed; the DAO receives the whole record.
        return this.userErrorDao.update(record);
    }

    public final void deleteUserErrorsBefore(String key, long time) {
        // The key and the long cutoff are forwarded unchanged, as in the other delete-before
        // wrappers.
        this.userErrorDao.deleteBefore(key, time);
    }

    // wrapper for userClassDao
    public final List<Item> listUserClasses(String userId) {
        // Returns Item objects from userClassDao, a separate DAO from the one behind
        // listClassInfos.
        return this.userClassDao.findByUser(userId);
    }

    // wrapper for textbookDao
    public final void saveTextbooks(List<TextbookInfo> textbooks) {
        // The textbook save, list and delete methods all use the user id as their only key.
        this.textbookDao.insertAll(textbooks);
    }

    public final List<TextbookInfo> listTextbooks(String userId) {
        return this.textbookDao.queryByUserId(userId);
    }

    public final void deleteTextbooks(String userId) {
        this.textbookDao.deleteByUserId(userId);
    }

    //wrapper for questionInfoDao
    public final void saveQuestionInfos(List<QuestionInfo> questions) {
        // Saves a list of QuestionInfo in one call; updateQuestionInfo changes single rows
        // afterwards.
        this.questionInfoDao.insertQuestions(questions);
    }

    public final List<QuestionInfo> listQuestionInfos(String assignmentId, String userId) {
        // Returns a list for assignment and user; mapQuestionInfos takes the same keys but returns
        // a HashMap.
        return this.questionInfoDao.findQuestionsByAssignmentAndUser(assignmentId, userId);
    }

    public final int updateQuestionInfo(String questionId, String assignmentId, String userId, ContentValues values) {
        // Same argument reordering as updateQuestionSummary: three keys, then the values.
        return this.questionInfoDao.updateQuestion(questionId, assignmentId, userId, values);
    }

    public final HashMap<String, QuestionInfo> mapQuestionInfosOfAssignment(String assignmentId) {
        // Scoped by assignment id alone, so no user filter is passed to the DAO.
        return this.questionInfoDao.findQuestionMapByAssignmentId(assignmentId);
    }

    public final QuestionInfo findQuestionInfo(String questionId, String assignmentId, String userId) {
        // The three-key lookup has the same order as findQuestion on questionDao.
        return this.questionInfoDao.findQuestion(questionId, assignmentId, userId);
    }

    public final int deleteQuestionInfos(String assignmentId, String userId) {
        // Clears one user's QuestionInfo rows for an assignment; deleteQuestionInfosOfAssignment
        // passes no user id.
        return this.questionInfoDao.deleteByAssignmentAndUser(assignmentId, userId);
    }

    public final HashMap<String, QuestionInfo> mapQuestionInfos(String assignmentId, String userId) {
        // The user-scoped form of mapQuestionInfosOfAssignment.
        return this.questionInfoDao.findQuestionMapByAssignmentAndUser(assignmentId, userId);
    }

    public final HashMap<String, QuestionInfo> mapUnrectifiedQuestionInfos(String assignmentId, String userId) {
        // Same keys as mapQuestionInfos, forwarded to the DAO's query for unrectified questions.
        return this.questionInfoDao.findUnrectifiedQuestionMap(assignmentId, userId);
    }

}
