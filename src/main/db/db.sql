-- The bundled database (assets/db.sqlite): the schema every query reads or writes and a small
-- sample written for this project. Values are stored plain. Words 3-5, collocations 501-502 and
-- culture 1-2 have no local content yet (status 0), and words 1-2 no Oxford definition: the
-- backend supplies those.
PRAGMA user_version = 1;
CREATE TABLE android_metadata(locale TEXT);
INSERT INTO android_metadata VALUES('en_US');

CREATE TABLE oauth2_access_token(id INTEGER PRIMARY KEY AUTOINCREMENT,expires TEXT,code TEXT,created TEXT);
CREATE TABLE favourite_es(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);
CREATE TABLE favourite_se(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);
CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);
CREATE TABLE recent_es(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);
CREATE TABLE recent_se(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);
CREATE TABLE record(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,path TEXT,duration TEXT, status INTEGER, created TEXT );
CREATE TABLE ads(id INTEGER PRIMARY KEY AUTOINCREMENT,open_app INTEGER,open_video INTEGER,open_banner_footer INTEGER, app_open_ads INTEGER);
CREATE TABLE hits(id INTEGER PRIMARY KEY AUTOINCREMENT,video INTEGER,post INTEGER );
CREATE TABLE favourite_culture(id INTEGER PRIMARY KEY AUTOINCREMENT,culture_id INTEGER);
CREATE TABLE favourite_thesaurus(id INTEGER PRIMARY KEY AUTOINCREMENT,thesaurus_id INTEGER);
CREATE TABLE favourite_collocations(id INTEGER PRIMARY KEY AUTOINCREMENT,collocations_id INTEGER);
CREATE TABLE recent_collocations(id INTEGER PRIMARY KEY AUTOINCREMENT,collocations_id INTEGER);
CREATE TABLE vocabulary_group(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, icon TEXT );
CREATE TABLE vocabulary_word(id INTEGER PRIMARY KEY AUTOINCREMENT,group_id INTEGER, word_id INTEGER, thesaurus_id INTEGER, collocation_id INTEGER, culture_id INTEGER, type TEXT, show INTEGER );
CREATE TABLE note(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER, content TEXT );

INSERT INTO ads VALUES(1,1,1,1,0);
INSERT INTO hits VALUES(1,0,0);

CREATE TABLE word(id INTEGER PRIMARY KEY, word TEXT, spelling TEXT, bre TEXT, ame TEXT, code TEXT, type TEXT, status INTEGER, context TEXT, imgs TEXT, oxford TEXT, dict TEXT);
INSERT INTO word VALUES
(1,'abandon','əˈbændən','abandon.mp3','abandon.mp3','abandon','verb',1,'<div class="entry"><h1>abandon</h1><p class="def">to leave someone or something and not come back</p><p class="ex">They had to abandon the car.</p></div>','',NULL,NULL),
(2,'ability','əˈbɪləti','ability.mp3','ability.mp3','ability','noun',1,'<div class="entry"><h1>ability</h1><p class="def">the skill or power to do something</p><p class="ex">She has the ability to learn fast.</p></div>','',NULL,NULL),
(3,'absorb','əbˈzɔːb','absorb.mp3','absorb.mp3','absorb','verb',0,NULL,'absorb.jpg',NULL,NULL),
(4,'accompany','əˈkʌmpəni','accompany.mp3','accompany.mp3','accompany','verb',0,NULL,'',NULL,NULL),
(5,'accurate','ˈækjərət','accurate.mp3','accurate.mp3','accurate','adjective',0,NULL,'',NULL,NULL),
(6,'achieve','əˈtʃiːv','achieve.mp3','achieve.mp3','achieve','verb',1,'<div class="entry"><h1>achieve</h1><p class="def">to succeed in doing something after trying hard</p></div>','','<div class="oxford"><h1>achieve</h1><p>to succeed in reaching a goal</p></div>','oxford'),
(7,'decision','dɪˈsɪʒən','decision.mp3','decision.mp3','decision','noun',1,'<div class="entry"><h1>decision</h1><p class="def">a choice that you make after thinking</p></div>','',NULL,NULL),
(8,'house','haʊs','house.mp3','house.mp3','house','noun',1,'<div class="entry"><h1>house</h1><p class="def">a building that people live in</p></div>','',NULL,NULL),
(9,'run','rʌn','run.mp3','run.mp3','run','verb',1,'<div class="entry"><h1>run</h1><p class="def">to move very quickly on your legs</p></div>','','<div class="oxford"><h1>run</h1><p>to move fast on foot</p></div>','oxford'),
(10,'water','ˈwɔːtə','water.mp3','water.mp3','water','noun',1,'<div class="entry"><h1>water</h1><p class="def">the clear liquid in rain, rivers and seas</p></div>','',NULL,NULL),
-- A topic's page is the entry named after the topic; the imgs value keeps it out of the top words.
(11,'Home','','','','home-topic','topic',1,'<div class="entry"><h1>Home</h1><p>Words about the home: house, water.</p></div>','xYAofUYuVdWAHmMYqW1ufg==',NULL,NULL),
(12,'Success','','','','success-topic','topic',1,'<div class="entry"><h1>Success</h1><p>Words about success: ability, achieve, decision.</p></div>','xYAofUYuVdWAHmMYqW1ufg==',NULL,NULL);

CREATE TABLE collocations(id INTEGER PRIMARY KEY, word TEXT, code TEXT, type TEXT, bre TEXT, ame TEXT, status INTEGER, context TEXT);
INSERT INTO collocations VALUES
(501,'make a decision','make-a-decision','phrase','decision.mp3','decision.mp3',0,NULL),
(502,'heavy rain','heavy-rain','phrase','rain.mp3','rain.mp3',0,NULL),
(503,'run a business','run-a-business','phrase','run.mp3','run.mp3',1,'<div class="entry"><h1>run a business</h1><p>to own and manage a company</p></div>');

CREATE TABLE culture(id INTEGER PRIMARY KEY, word TEXT, code TEXT, type TEXT, bre TEXT, ame TEXT, status INTEGER, context TEXT);
INSERT INTO culture VALUES
(1,'Halloween','halloween','noun','halloween/halloween.mp3','halloween/halloween_us.mp3',0,NULL),
(2,'Thanksgiving','thanksgiving','noun','thanksgiving/thanksgiving.mp3','thanksgiving/thanksgiving.mp3',0,NULL),
(3,'pub','pub','noun','pub/pub.mp3','pub/pub.mp3',1,'<div class="entry"><h1>pub</h1><p>a place where people meet to drink and talk</p></div>');

CREATE TABLE thesaurus(id INTEGER PRIMARY KEY, word TEXT, code TEXT, bre TEXT, ame TEXT);
INSERT INTO thesaurus VALUES
(1,'big','big','big.mp3','big_us.mp3'),
(2,'happy','happy','happy.mp3','happy.mp3'),
(3,'run','run','run.mp3','run.mp3');

-- The sections of a thesaurus entry, shown one by one (ThesaurusRepository.loadThesaurusWords).
CREATE TABLE thesaurus_content(id INTEGER PRIMARY KEY, thesaurus_id INTEGER, title TEXT, content TEXT);
INSERT INTO thesaurus_content VALUES
(1,1,'large','<p><b>large</b> bigger than usual: <i>a large house</i></p>'),
(2,1,'huge','<p><b>huge</b> very big: <i>a huge dog</i></p>'),
(3,2,'glad','<p><b>glad</b> pleased about something</p>'),
(4,3,'sprint','<p><b>sprint</b> to run very fast for a short distance</p>');

CREATE TABLE topic(id INTEGER PRIMARY KEY, name TEXT, code TEXT, word TEXT, status INTEGER);
INSERT INTO topic VALUES
(1,'Home','home','house, water',0),
(2,'Success','success','ability, achieve, decision',0);

CREATE TABLE topic_word(id INTEGER PRIMARY KEY, word_id INTEGER, topic_id INTEGER, topic_name TEXT, word TEXT, code TEXT, status INTEGER);
INSERT INTO topic_word VALUES
(1,8,1,'Home','house','house',0),
(2,10,1,'Home','water','water',0),
(3,2,2,'Success','ability','ability',0),
(4,6,2,'Success','achieve','achieve',0),
(5,7,2,'Success','decision','decision',0);

-- Spoken (S1 = top 1000) and written (W1) frequency marks; ids are word ids.
CREATE TABLE top(id INTEGER PRIMARY KEY, word TEXT, s TEXT, w TEXT);
INSERT INTO top VALUES
(1,'abandon','','W1'),(2,'ability','S1','W1'),(7,'decision','S1','W1'),(8,'house','S1',''),(9,'run','S1','W1'),(10,'water','S1','');

-- Frequency lists: wid is the word id (0 and isa 0 when the word has no entry); data holds the
-- example sentences with their audio; the rows at index 2 and 3 are "Play all" (status 2) and "Pause"
-- (status 3), which are not listed.
CREATE TABLE top_1500_nouns(id INTEGER PRIMARY KEY, word TEXT, wid TEXT, frequency TEXT, type TEXT, isa INTEGER, data TEXT);
INSERT INTO top_1500_nouns VALUES
(1,'house','8','S1 W1','noun',1,'[{"text":"They live in a big <b>house</b>.","mp3":"http://audio.example/resources/longman/english/mp3/house.mp3","status":"1"},{"text":"The <b>house</b> has a red door.","mp3":"http://audio.example/resources/longman/english/mp3/house.mp3","status":"1"},{"text":"Play all","mp3":"http://audio.example/resources/longman/english/mp3/house.mp3","status":"2"},{"text":"Pause","mp3":"http://audio.example/resources/longman/english/mp3/house.mp3","status":"3"}]'),
(2,'water','10','S1','noun',1,'[{"text":"Can I have a glass of <b>water</b>?","mp3":"http://audio.example/resources/longman/english/mp3/water.mp3","status":"1"},{"text":"Plants need <b>water</b> to grow.","mp3":"http://audio.example/resources/longman/english/mp3/water.mp3","status":"1"},{"text":"Play all","mp3":"http://audio.example/resources/longman/english/mp3/water.mp3","status":"2"},{"text":"Pause","mp3":"http://audio.example/resources/longman/english/mp3/water.mp3","status":"3"}]');
CREATE TABLE top_1000_verbs(id INTEGER PRIMARY KEY, word TEXT, wid TEXT, frequency TEXT, type TEXT, isa INTEGER, data TEXT);
INSERT INTO top_1000_verbs VALUES
(1,'run','9','S1 W1','verb',1,'[{"text":"I <b>run</b> every morning.","mp3":"http://audio.example/resources/longman/english/mp3/run.mp3","status":"1"},{"text":"The children <b>run</b> to school.","mp3":"http://audio.example/resources/longman/english/mp3/run.mp3","status":"1"},{"text":"Play all","mp3":"http://audio.example/resources/longman/english/mp3/run.mp3","status":"2"},{"text":"Pause","mp3":"http://audio.example/resources/longman/english/mp3/run.mp3","status":"3"}]'),
(2,'achieve','6','W1','verb',1,'[{"text":"She worked hard to <b>achieve</b> her goal.","mp3":"http://audio.example/resources/longman/english/mp3/achieve.mp3","status":"1"},{"text":"You can <b>achieve</b> a lot in a year.","mp3":"http://audio.example/resources/longman/english/mp3/achieve.mp3","status":"1"},{"text":"Play all","mp3":"http://audio.example/resources/longman/english/mp3/achieve.mp3","status":"2"},{"text":"Pause","mp3":"http://audio.example/resources/longman/english/mp3/achieve.mp3","status":"3"}]');
CREATE TABLE top_500_adjectives(id INTEGER PRIMARY KEY, word TEXT, wid TEXT, frequency TEXT, type TEXT, isa INTEGER, data TEXT);
INSERT INTO top_500_adjectives VALUES
(1,'accurate','5','W2','adjective',1,'[{"text":"The report is <b>accurate</b>.","mp3":"http://audio.example/resources/longman/english/mp3/accurate.mp3","status":"1"},{"text":"Keep <b>accurate</b> records.","mp3":"http://audio.example/resources/longman/english/mp3/accurate.mp3","status":"1"},{"text":"Play all","mp3":"http://audio.example/resources/longman/english/mp3/accurate.mp3","status":"2"},{"text":"Pause","mp3":"http://audio.example/resources/longman/english/mp3/accurate.mp3","status":"3"}]');
CREATE TABLE top_250_adverbs(id INTEGER PRIMARY KEY, word TEXT, wid TEXT, frequency TEXT, type TEXT, isa INTEGER, data TEXT);
INSERT INTO top_250_adverbs VALUES
(1,'quickly','0','S2','adverb',0,'[{"text":"He walked <b>quickly</b> home.","mp3":"http://audio.example/resources/longman/english/mp3/quickly.mp3","status":"1"},{"text":"She learns <b>quickly</b>.","mp3":"http://audio.example/resources/longman/english/mp3/quickly.mp3","status":"1"},{"text":"Play all","mp3":"http://audio.example/resources/longman/english/mp3/quickly.mp3","status":"2"},{"text":"Pause","mp3":"http://audio.example/resources/longman/english/mp3/quickly.mp3","status":"3"}]');
CREATE TABLE top_60_pronouns(id INTEGER PRIMARY KEY, word TEXT, wid TEXT, frequency TEXT, type TEXT, isa INTEGER, data TEXT);
INSERT INTO top_60_pronouns VALUES
(1,'they','0','S1 W1','pronoun',0,'[{"text":"<b>They</b> are my friends.","mp3":"http://audio.example/resources/longman/english/mp3/they.mp3","status":"1"},{"text":"<b>They</b> live near us.","mp3":"http://audio.example/resources/longman/english/mp3/they.mp3","status":"1"},{"text":"Play all","mp3":"http://audio.example/resources/longman/english/mp3/they.mp3","status":"2"},{"text":"Pause","mp3":"http://audio.example/resources/longman/english/mp3/they.mp3","status":"3"}]');
CREATE TABLE top_50_prepositions(id INTEGER PRIMARY KEY, word TEXT, wid TEXT, frequency TEXT, type TEXT, isa INTEGER, data TEXT);
INSERT INTO top_50_prepositions VALUES
(1,'with','0','S1 W1','preposition',0,'[{"text":"I went <b>with</b> my sister.","mp3":"http://audio.example/resources/longman/english/mp3/with.mp3","status":"1"},{"text":"Mix the flour <b>with</b> water.","mp3":"http://audio.example/resources/longman/english/mp3/with.mp3","status":"1"},{"text":"Play all","mp3":"http://audio.example/resources/longman/english/mp3/with.mp3","status":"2"},{"text":"Pause","mp3":"http://audio.example/resources/longman/english/mp3/with.mp3","status":"3"}]');

CREATE TABLE grammar_english_category(id INTEGER PRIMARY KEY, name TEXT, description TEXT, define TEXT);
INSERT INTO grammar_english_category VALUES
(1,'Nouns','Words for people, places and things','A noun names something.'),
(2,'Verbs','Words for actions','A verb says what someone does.');

CREATE TABLE grammar_english_content(id INTEGER PRIMARY KEY, cid INTEGER, title TEXT, content TEXT);
INSERT INTO grammar_english_content VALUES
(1,1,'Plural nouns','<p>Add <b>-s</b> to make most nouns plural: <i>house, houses</i>.</p>'),
(2,1,'Uncountable nouns','<p>Some nouns have no plural: <i>water</i>.</p>'),
(3,2,'Past simple','<p>Regular verbs add <b>-ed</b>: <i>achieve, achieved</i>.</p>');

-- Quiz areas 1-3 (QuizzesEnglishActivity) hold tabs, tabs hold units, and test_unit rows are a unit's lessons.
CREATE TABLE test_category(id INTEGER PRIMARY KEY, name TEXT, code TEXT, parent_id INTEGER);
INSERT INTO test_category VALUES
(4,'Vocabulary','vocabulary',1),(5,'Sounds','sounds',2),(6,'Reading','reading',3),
(7,'Unit 1','unit-1',4),(8,'Unit 1','unit-1',5),(9,'Unit 1','unit-1',6);

CREATE TABLE test_unit(id INTEGER PRIMARY KEY, category_id INTEGER, title TEXT, code TEXT, content TEXT, type TEXT, score TEXT);
INSERT INTO test_unit VALUES
(1,7,'Words at home','words-at-home','<p>Which word means a building people live in? <b>house</b></p>','quiz','0'),
(2,8,'Long and short i','long-short-i','<p>Say: <i>ship, sheep</i>.</p>','quiz','0'),
(3,9,'A short story','a-short-story','<p>Tom had to make a decision.</p>','quiz','0'),
(4,7,'Success words','success-words','<p>Which word means to reach a goal? <b>achieve</b></p>','quiz','0');
