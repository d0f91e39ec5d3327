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

/**
 * Single entry point over the local database: every DAO below shares the one helper created in the
 * constructor, and each public method forwards to exactly one DAO call. Integer ids are turned
 * into strings here; String ids are passed through unchanged.
 */
public final class DataRepository {
    private Context appContext;
    private AssignmentDatabaseHelper dbHelper;

    private AssignmentDao bookDao;
    private LoginInfoDao noteDao;
    private QuestionDAO classDao;
    private SchemaTextDAO reportDao;
    private UserClassDAO2 taskDao;
    private AssignmentDao2 linkDao;
    private QuestionDao examDao;
    private StudentAssignmentDao scoreDao;
    private AssignmentInfoDao userDao;
    private QuestionDao2 groupDao;
    private UserClassDAO metaDao;
    private ChapterDao batchDao;
    private SectionDAO reportItemDao;
    private UserErrorDAO recordDao;
    private ResourceDAO itemDao;
    private ResourceFileDAO rowDao;
    private LocalResourceTimeDao entryDao;
    private ClassTeacherDao rankDao;
    private SubjectDAO revisionDao;
    private TextbookDAO settingDao;
    private StudentDAO tagDao;

    public DataRepository(Context context) {
        // The application context is kept rather than the caller's, so a repository that outlives
        // an Activity does not keep that Activity alive.
        this.appContext = context.getApplicationContext();
        // The helper must exist before any DAO is built, because each DAO constructor below
        // receives it.
        this.dbHelper = new AssignmentDatabaseHelper(appContext);

        this.bookDao = new AssignmentDao(dbHelper);
        this.noteDao = new LoginInfoDao(dbHelper);
        this.classDao = new QuestionDAO(dbHelper);
        this.reportDao = new SchemaTextDAO(dbHelper);
        this.taskDao = new UserClassDAO2(dbHelper);
        this.linkDao = new AssignmentDao2(dbHelper);
        this.examDao = new QuestionDao(dbHelper);
        this.scoreDao = new StudentAssignmentDao(dbHelper);
        this.userDao = new AssignmentInfoDao(dbHelper);
        this.groupDao = new QuestionDao2(dbHelper);
        this.metaDao = new UserClassDAO(dbHelper);
        this.batchDao = new ChapterDao(dbHelper);
        this.reportItemDao = new SectionDAO(dbHelper);
        this.recordDao = new UserErrorDAO(dbHelper);
        this.itemDao = new ResourceDAO(dbHelper);
        this.rowDao = new ResourceFileDAO(dbHelper);
        this.entryDao = new LocalResourceTimeDao(dbHelper);
        this.rankDao = new ClassTeacherDao(dbHelper);
        this.revisionDao = new SubjectDAO(dbHelper);
        this.settingDao = new TextbookDAO(dbHelper);
        this.tagDao = new StudentDAO(dbHelper);
    }

    // wrapper for itemDao
    public final List<ResourceInfo> listByType(int userId) {
        // The int id is sent as its decimal text, e.g. 42 becomes "42", so the query compares
        // against the string form of the id.
        return this.itemDao.findByUser(String.valueOf(userId));
    }

    public final List<ResourceInfo> listRange(int teacherId, int userId) {
        return this.itemDao.findByTeacherAndUser(String.valueOf(teacherId), String.valueOf(userId));
    }

    public final List<ResourceInfo> listSince(int userId, long time) {
        // Here the time is converted to text as well, e.g. 1500 becomes "1500", whereas
        // setTimeForType hands its long to the DAO unchanged.
        return this.itemDao.findUpdatedAfter(String.valueOf(userId), String.valueOf(time));
    }

    public final int countByType(int userId) {
        // This goes to the class-teacher DAO, not the resource DAO, and deletes that user's
        // class-teacher rows. It returns whatever int the delete call reports.
        return this.rankDao.deleteClassTeachersByUser(String.valueOf(userId));
    }

    public final int countPair(int resourceId, int userId) {
        // Deletes the resource rows for this resource and user pair; the result is the delete
        // call's int.
        return this.itemDao.deleteByResourceAndUser(String.valueOf(resourceId), String.valueOf(userId));
    }

    public final void setTimeForType(int userId, long time) {
        // Removes this user's resource rows updated before the given time; nothing is returned.
        this.itemDao.deleteUpdatedBefore(String.valueOf(userId), time);
    }

    public final boolean saveItems(List<FileInfo> files) {
        return this.rowDao.insertAll(files);
    }

    public final boolean saveClasses(List<ResourceInfo> resources) {
        return this.itemDao.insertAll(resources);
    }

    // wrapper for rowDao
    public final List<FileInfo> listItemsRange(int userId, int resourceId) {
        return this.rowDao.findByUserAndResource(String.valueOf(userId), String.valueOf(resourceId));
    }

    public final List<FileInfo> listItemsDefault(int userId, int resourceId) {
        // Same lookup as listItemsRange with one added filter: the third argument is always the
        // string "1".
        return this.rowDao.findByUserResourceLoaded(String.valueOf(userId), String.valueOf(resourceId), "1");
    }

    public final ClassSyncRecord findScore(int first, int second) {
        // Reads the local resource time entry keyed by both ids, converted to text in the order
        // given.
        return this.entryDao.findLocalResourceTime(String.valueOf(first), String.valueOf(second));
    }

    public final long insertScore(ClassSyncRecord record) {
        return this.entryDao.insertLocalResourceTime(record);
    }

    public final int deleteScore(int first, int second) {
        // Deletes the local resource time entry for the same two-id key used by findScore.
        return this.entryDao.deleteByUserAndClass(String.valueOf(first), String.valueOf(second));
    }

    public final FileInfo findItem(int first, int second) {
        return this.rowDao.findFile(String.valueOf(first), String.valueOf(second));
    }

    public final long insertItemAlt(FileInfo file) {
        return this.rowDao.insertFile(file);
    }

    public final int deleteItem(FileInfo file) {
        // This calls the DAO's update for the given file, so the row is rewritten, not removed.
        // The int is what the update returns.
        return this.rowDao.updateFile(file);
    }

    public final int countRange(int userId, int resourceId) {
        // Deletes the file rows for this user and resource pair.
        return this.rowDao.deleteByUserAndResource(String.valueOf(userId), String.valueOf(resourceId));
    }

    public final void setItemTime(int userId, long time) {
        // Removes this user's file rows updated before the given time.
        this.rowDao.deleteUpdatedBefore(String.valueOf(userId), time);
    }

    // wrapper for classDao
    public final int updateByColumns(String first, String second, String third, ContentValues values) {
        // The three strings and the values go straight to updateAnswer, with the values moved from
        // first to last argument.
        return this.classDao.updateAnswer(first, second, third, values);
    }

    public final void saveLinks(List<QuestionSummary> summaries) {
        this.classDao.insertAll(summaries);
    }

    public final List<QuestionSummary> listLinks(String assignmentId, String userId) {
        return this.classDao.findByAssignmentAndUser(assignmentId, userId);
    }

    public final List<QuestionSummary> listLinksBetween(String first, String second) {
        // Forwards to the DAO's need-correct query with both strings unchanged.
        return this.classDao.findNeedCorrect(first, second);
    }

    public final int countLinks(String assignmentId, String userId) {
        // Deletes the question summaries for this assignment and user.
        return this.classDao.deleteByAssignmentAndUser(assignmentId, userId);
    }

    // wrapper for taskDao
    public final void saveTasks(List<ClassInfo> classes) {
        this.taskDao.insertAll(classes);
    }

    public final List<ClassInfo> listTasks(String userId) {
        return this.taskDao.queryByUserId(userId);
    }

    public final void deleteTask(String userId) {
        this.taskDao.deleteByUserId(userId);
    }

    public final void updateMeta(ContentValues values, String userId, String classId) {
        this.taskDao.updateByUserAndClassId(values, userId, classId);
    }

    // wrapper for linkDao
    public final HomeworkDetail findNote(String first, String second) {
        return this.linkDao.findAssignment(first, second);
    }

    public final List<HomeworkDetail> listNotes(String userId, String classId) {
        return this.linkDao.findAssignmentsByUserAndClass(userId, classId);
    }

    public final List<HomeworkDetail> listNoteEntries(String userId) {
        return this.linkDao.findAssignmentsByUser(userId);
    }

    public final void setLinkTime(String key, long time) {
        // Deletes assignment details for the key that are older than the given time.
        this.linkDao.deleteAssignmentsBefore(key, time);
    }

    public final void saveMeta(ContentValues values, String first, String second, String third) {
        // The values move from first to the DAO's first argument, followed by the three keys in
        // the same order.
        this.linkDao.updateAssignment(values, first, second, third);
    }

    public final long insertNote(HomeworkDetail detail) {
        return this.linkDao.insertAssignment(detail);
    }

    // wrapper for bookDao
    public final long insertEntry(Homework homework) {
        return this.bookDao.insertAssignment(homework);
    }

    public final int updateRows(ContentValues values, String first, String second, String third) {
        return this.bookDao.updateAssignment(values, first, second, third);
    }

    public final int countEntries(String first, String second, String third) {
        // Deletes the assignment matching all three keys and returns the delete call's int.
        return this.bookDao.deleteAssignment(first, second, third);
    }

    public final List<Homework> listEntries(String userId) {
        return this.bookDao.queryByUser(userId);
    }

    public final Homework findEntry(String first, String second, String third) {
        return this.bookDao.findAssignment(first, second, third);
    }

    public final void setEntryTime(String key, long time) {
        // Deletes assignments under the key whose time is before the given value.
        this.bookDao.deleteExpiredAssignments(key, time);
    }

    public final List<Homework> listEntriesAlt(String first, String second, String third, String fourth) {
        return this.bookDao.queryByStatus(first, second, third, fourth);
    }

    public final List<Homework> listEntriesRange(String first, String second, String third, String fourth) {
        return this.bookDao.queryAssignments(first, second, third, fourth);
    }

    // wrapper for examDao
    public final Question findClass(String first, String second, String third) {
        return this.examDao.findQuestion(first, second, third);
    }

    public final List<Question> listClasses(String assignmentId, String userId) {
        return this.examDao.findQuestionsByAssignmentAndUser(assignmentId, userId);
    }

    public final void saveExams(List<Question> questions) {
        this.examDao.insertQuestions(questions);
    }

    public final int countClasses(String assignmentId, String userId) {
        // Deletes the questions for this assignment and user pair.
        return this.examDao.deleteQuestionsByAssignmentAndUser(assignmentId, userId);
    }

    // wrapper for userDao
    public final long insertTask(AssignmentInfo info) {
        return this.userDao.insertAssignmentInfo(info);
    }

    public final int updateTwo(ContentValues values, String first, String second) {
        return this.userDao.updateAssignmentInfo(values, first, second);
    }

    public final AssignmentInfo findGroupByKey(String first, String second) {
        return this.userDao.findAssignmentInfo(first, second);
    }

    public final int updateRange(String assignmentId, String userId, String classId) {
        // Deletes assignment info matching assignment, user and class together; no row is updated.
        return this.userDao.deleteByAssignmentUserClass(assignmentId, userId, classId);
    }

    public final int countReportItems(String assignmentId) {
        // Deletes every assignment info row for the assignment, across all users.
        return this.userDao.deleteByAssignmentId(assignmentId);
    }

    // wrapper for scoreDao
    public final int updateRowsWhere(ContentValues values, String first, String second, String third, String fourth) {
        return this.scoreDao.updateStudentAssignment(values, first, second, third, fourth);
    }

    public final StudentAssignment findReport(String first, String second, String third) {
        return this.scoreDao.findStudentAssignment(first, second, third);
    }

    public final void saveReportItems(List<StudentAssignment> assignments) {
        this.scoreDao.insertStudentAssignments(assignments);
    }

    public final int countMeta(String assignmentId, String userId) {
        // Deletes student assignment rows for this assignment and user.
        return this.scoreDao.deleteByAssignmentAndUser(assignmentId, userId);
    }

    // wrapper for rankDao
    public final boolean saveCharts(List<Teacher> teachers) {
        return this.rankDao.insertClassTeachers(teachers);
    }

    // wrapper for batchDao
    public final boolean saveBatch(List<Chapter> chapters) {
        return this.batchDao.insertChapters(chapters);
    }

    public final int countName(String userId) {
        // Deletes that user's chapters.
        return this.batchDao.deleteChaptersByUser(userId);
    }

    public final List<Chapter> listByName(String userId) {
        return this.batchDao.listChaptersByUser(userId);
    }

    // wrapper for tagDao
    public final void saveTags(List<StudentInfo> students) {
        this.tagDao.insertAll(students);
    }

    public final int countTags(String assignmentId) {
        // This goes to the question DAO used by the groupDao wrappers, not the student DAO, and
        // deletes every question row for the assignment.
        return this.groupDao.deleteByAssignmentId(assignmentId);
    }

    public final void setName(String userId, String assignmentId) {
        // Deletes student rows matching both the user and the assignment.
        this.tagDao.deleteByUserAndAsmId(userId, assignmentId);
    }

    // wrapper for revisionDao
    public final void saveRanks(List<SubjectInfo> subjects) {
        this.revisionDao.insertAll(subjects);
    }

    public final List<SubjectInfo> listTags(String userId) {
        return this.revisionDao.queryByUserId(userId);
    }

    public final void removeByName(String userId) {
        // Deletes all subject rows for the user.
        this.revisionDao.deleteByUserId(userId);
    }

    // wrapper for reportItemDao
    public final boolean saveReports(List<SectionInfo> sections) {
        return this.reportItemDao.insertAll(sections);
    }

    public final List<SectionInfo> listReports(String userId) {
        return this.reportItemDao.findByUser(userId);
    }

    public final int countReports(String userId) {
        // Deletes all section rows for the user.
        return this.reportItemDao.deleteByUser(userId);
    }

    // wrapper for noteDao
    public final Account findGroup(String account) {
        return this.noteDao.findLoginInfoByAccount(account);
    }

    public final long insertRecord(ContentValues values) {
        return this.noteDao.insertLoginInfo(values);
    }

    public final int insertRow(ContentValues values, String account) {
        // Calls the DAO's update for the given account, so an existing login row is changed and no
        // row is inserted.
        return this.noteDao.updateLoginInfo(values, account);
    }

    // wrapper for recordDao
    public final long insertUser(AssignmentRecord record) {
        // Forwards to the DAO's insert2 method.
        return this.recordDao.insert2(record);
    }

    public final AssignmentRecord findUser(String first, String second, String third) {
        return this.recordDao.queryByKey(first, second, third);
    }

    public final List<AssignmentRecord> listUsers(String userId) {
        return this.recordDao.queryByUserId(userId);
    }

    public final int deleteUser(AssignmentRecord record) {
        // Calls the DAO's update with the record, so the row is rewritten, not removed.
        return this.recordDao.update(record);
    }

    public final void setTime(String key, long time) {
        // Deletes error records under the key that are older than the given time.
        this.recordDao.deleteBefore(key, time);
    }

    // wrapper for metaDao
    public final List<Item> listRevisions(String userId) {
        return this.metaDao.findByUser(userId);
    }

    // wrapper for settingDao
    public final void saveSettings(List<TextbookInfo> textbooks) {
        this.settingDao.insertAll(textbooks);
    }

    public final List<TextbookInfo> listSettings(String userId) {
        return this.settingDao.queryByUserId(userId);
    }

    public final void removeSetting(String userId) {
        // Deletes all textbook rows for the user.
        this.settingDao.deleteByUserId(userId);
    }

    //wrapper for groupDao
    public final void saveMetas(List<QuestionInfo> questions) {
        this.groupDao.insertQuestions(questions);
    }

    public final List<QuestionInfo> listMetas(String assignmentId, String userId) {
        return this.groupDao.findQuestionsByAssignmentAndUser(assignmentId, userId);
    }

    public final int updateGroup(String first, String second, String third, ContentValues values) {
        // Same argument reordering as updateByColumns: three keys, then the values.
        return this.groupDao.updateQuestion(first, second, third, values);
    }

    public final HashMap<String, QuestionInfo> mapByKey(String assignmentId) {
        // Question info for one assignment, with no user filter.
        return this.groupDao.findQuestionMapByAssignmentId(assignmentId);
    }

    public final QuestionInfo findMeta(String first, String second, String third) {
        return this.groupDao.findQuestion(first, second, third);
    }

    public final int countGroups(String assignmentId, String userId) {
        // Deletes question info rows for this assignment and user.
        return this.groupDao.deleteByAssignmentAndUser(assignmentId, userId);
    }

    public final HashMap<String, QuestionInfo> mapMetas(String assignmentId, String userId) {
        // The user-scoped form of mapByKey.
        return this.groupDao.findQuestionMapByAssignmentAndUser(assignmentId, userId);
    }

    public final HashMap<String, QuestionInfo> mapMetasAlt(String first, String second) {
        // Forwards to the DAO's unrectified question map with both strings unchanged.
        return this.groupDao.findUnrectifiedQuestionMap(first, second);
    }

}
